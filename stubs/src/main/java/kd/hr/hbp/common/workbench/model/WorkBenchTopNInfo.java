/*
 * Stand-in for the HR base layer's workbench top N: the first n rows by a field in an order.
 */
package kd.hr.hbp.common.workbench.model;

public class WorkBenchTopNInfo {

    private String field;
    private String order;
    private int n;

    public WorkBenchTopNInfo() {
    }

    public WorkBenchTopNInfo(String field, String order, int n) {
        this.field = field;
        this.order = order;
        this.n = n;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }
}
