/*
 * Stand-in for the HR base layer's workbench result of the report configuration: WorkBenchResultInfo plus the
 * data.
 */
package kd.hr.hbp.common.workbench.model;

public class WorkBenchCfgResultInfo extends WorkBenchResultInfo {

    private WorkBenchConfigInfo data;

    public WorkBenchConfigInfo getData() {
        return data;
    }

    public void setData(WorkBenchConfigInfo data) {
        this.data = data;
    }
}
