/*
 * Stand-in for the HR base layer's workbench result of the group-field enum values: WorkBenchResultInfo plus the
 * data.
 */
package kd.hr.hbp.common.workbench.model;

import java.util.List;

public class GroupFieldEnumResultInfo extends WorkBenchResultInfo {

    private List<GroupFieldEnumInfo> data;

    public List<GroupFieldEnumInfo> getData() {
        return data;
    }

    public void setData(List<GroupFieldEnumInfo> data) {
        this.data = data;
    }
}
