/*
 * Stand-in for the HR base layer's transfer field: one field of a transferred row, its key and value.
 */
package kd.hr.hbp.business.init.model.transfer;

public class FieldBean {

    private String fieldKey;
    private Object fieldValue;

    public FieldBean() {
    }

    public FieldBean(String fieldKey, Object fieldValue) {
        this.fieldKey = fieldKey;
        this.fieldValue = fieldValue;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(Object fieldValue) {
        this.fieldValue = fieldValue;
    }
}
