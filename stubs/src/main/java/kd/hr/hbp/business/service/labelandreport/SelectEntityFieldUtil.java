/*
 * Stand-in for the HR base layer's field-tree builder: a root node for the entity with one field
 * node per entry of its bos_entityobject fields; a field of an entity that is not the main one gets
 * the alias prefix "<entity>.".
 */
package kd.hr.hbp.business.service.labelandreport;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.SelectFieldTreeNode;
import standin.Store;

public final class SelectEntityFieldUtil {

    private SelectEntityFieldUtil() {
    }

    public static SelectFieldTreeNode getEntityFieldsShowHR(boolean showHR, String entityNumber,
                                                            String mainEntityNumber, boolean isMainEntity) {
        SelectFieldTreeNode root = new SelectFieldTreeNode();
        root.setField(false);
        root.setFieldAlias(entityNumber);
        String prefix = isMainEntity ? "" : entityNumber + ".";
        for (DynamicObject entity : Store.get().query("bos_entityobject",
                new QFilter[]{new QFilter("number", "=", entityNumber)})) {
            root.setName(entity.getString("name"));
            for (DynamicObject field : entity.getDynamicObjectCollection("fields")) {
                SelectFieldTreeNode node = new SelectFieldTreeNode();
                node.setField(true);
                node.setFieldAlias(prefix + field.getString("alias"));
                node.setName(field.getString("name"));
                node.setValueType(field.getString("valueType"));
                node.setComplexType(field.getString("complexType"));
                root.addChild(node);
            }
        }
        return root;
    }
}
