/*
 * Stand-in for the HR base layer's workbench result of a report row count: success (true until
 * set), error code, message and the count.
 */
package kd.hr.hbp.common.workbench.model;

public class WorkBenchCountResultInfo {

    private boolean success = true;
    private String errorCode;
    private String message;
    private long count;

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

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
