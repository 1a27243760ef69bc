/*
 * Stand-in for the HR base layer's transfer row: the record's primary key, its fields, and whether it
 * passed, with the error prompts of a failed row. A row is successful until it is marked failed.
 */
package kd.hr.hbp.business.init.model.transfer;

import java.util.ArrayList;
import java.util.List;

public class RowDataBean {

    private Object rowPkId;
    private boolean success = true;
    private List<FieldBean> fieldBeanList = new ArrayList<>();
    private List<TransferFieldErrPromptBo> errPromptList = new ArrayList<>();

    public Object getRowPkId() {
        return rowPkId;
    }

    public void setRowPkId(Object rowPkId) {
        this.rowPkId = rowPkId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<FieldBean> getFieldBeanList() {
        return fieldBeanList;
    }

    public void setFieldBeanList(List<FieldBean> fieldBeanList) {
        this.fieldBeanList = fieldBeanList;
    }

    public List<TransferFieldErrPromptBo> getErrPromptList() {
        return errPromptList;
    }

    public void setErrPromptList(List<TransferFieldErrPromptBo> errPromptList) {
        this.errPromptList = errPromptList;
    }
}
