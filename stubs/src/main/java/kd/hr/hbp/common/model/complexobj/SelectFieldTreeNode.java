/*
 * Stand-in for the HR base layer's field tree node: an entity node or a field node with its alias,
 * name and types.
 */
package kd.hr.hbp.common.model.complexobj;

import java.util.ArrayList;
import java.util.List;

public class SelectFieldTreeNode {

    private Boolean field;
    private String fieldAlias;
    private String name;
    private String valueType;
    private String complexType;
    private List<SelectFieldTreeNode> children;

    public Boolean getField() {
        return field;
    }

    public void setField(Boolean field) {
        this.field = field;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public List<SelectFieldTreeNode> getChildren() {
        return children;
    }

    public void addChild(SelectFieldTreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }
}
