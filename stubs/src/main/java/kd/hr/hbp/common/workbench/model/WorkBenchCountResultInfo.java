/*
 * Stand-in for the HR base layer's workbench result of the report row count: WorkBenchResultInfo plus the
 * count.
 */
package kd.hr.hbp.common.workbench.model;

public class WorkBenchCountResultInfo extends WorkBenchResultInfo {

    private long count;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
