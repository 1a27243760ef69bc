/*
 * Stand-in for the HR base layer's workbench result of the report data: WorkBenchResultInfo plus the
 * data.
 */
package kd.hr.hbp.common.workbench.model;

public class WorkBenchDataResultInfo extends WorkBenchResultInfo {

    private WorkBenchDataInfo data;

    public WorkBenchDataInfo getData() {
        return data;
    }

    public void setData(WorkBenchDataInfo data) {
        this.data = data;
    }
}
