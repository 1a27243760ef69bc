/*
 * Stand-in for the HR base layer's workbench sort: a field key and asc or desc.
 */
package kd.hr.hbp.common.workbench.model;

public class WorkBenchSortInfo {

    private String field;
    private String order;

    public WorkBenchSortInfo() {
    }

    public WorkBenchSortInfo(String field, String order) {
        this.field = field;
        this.order = order;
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
}
