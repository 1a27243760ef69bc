/*
 * Stand-in for the HR base layer's workbench report data: the head keys and lists of rows, each
 * row an array in head-key order.
 */
package kd.hr.hbp.common.workbench.model;

import java.util.List;

public class WorkBenchDataInfo {

    private List<String> headKeys;
    private List<List<Object[]>> data;

    public List<String> getHeadKeys() {
        return headKeys;
    }

    public void setHeadKeys(List<String> headKeys) {
        this.headKeys = headKeys;
    }

    public List<List<Object[]>> getData() {
        return data;
    }

    public void setData(List<List<Object[]>> data) {
        this.data = data;
    }
}
