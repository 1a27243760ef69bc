/*
 * Stand-in for the HR base layer's transfer error prompt: the field a row failed on and why.
 */
package kd.hr.hbp.business.init.model.transfer;

public class TransferFieldErrPromptBo {

    private String fieldKey;
    private String message;

    public TransferFieldErrPromptBo() {
    }

    public TransferFieldErrPromptBo(String fieldKey, String message) {
        this.fieldKey = fieldKey;
        this.message = message;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
