/*
 * Stand-in for the HR base layer's workbench result: success (true until set), error code and
 * message, shared by the config, data, count and group-field enum results.
 */
package kd.hr.hbp.common.workbench.model;

public abstract class WorkBenchResultInfo {

    private boolean success = true;
    private String errorCode;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
