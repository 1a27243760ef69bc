/*
 * One entry of a report's row JSON: the row field's FieldInfo.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * 报表行字段信息
 */
public class RowFieldInfo {

    private final FieldInfo fieldInfo;

    public RowFieldInfo(FieldInfo fieldInfo) {
        this.fieldInfo = fieldInfo;
    }

    public FieldInfo getFieldInfo() {
        return fieldInfo;
    }
}
