/*
 * Stand-in for the HR base layer's field control types: the constants this module names.
 */
package kd.hr.hbp.common.model.complexobj;

public enum FieldControlType {
    TEXT("text"),
    MUL_LANG_TEXT("mullangtext"),
    INTEGER("integer"),
    DECIMAL("decimal"),
    DATE("date"),
    CHECKBOX("checkbox"),
    COMBO("combo"),
    BASE_DATA("basedata");

    private final String value;

    FieldControlType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
