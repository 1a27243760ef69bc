/*
 * Stand-in for the HR base layer's workbench result of a group-field enum values: success (true
 * until set), error code, message and the data.
 */
package kd.hr.hbp.common.workbench.model;

import java.util.List;

public class GroupFieldEnumResultInfo {

    private boolean success = true;
    private String errorCode;
    private String message;
    private List<GroupFieldEnumInfo> data;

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

    public List<GroupFieldEnumInfo> getData() {
        return data;
    }

    public void setData(List<GroupFieldEnumInfo> data) {
        this.data = data;
    }
}
