/*
 * Stand-in for the HR base layer's workbench query: the report, the work report, paging, the
 * permission app ids, the selected fields, filters, admin-org scope, sorting and top N.
 */
package kd.hr.hbp.common.workbench.model;

import java.util.List;
import kd.bos.orm.query.QFilter;

public class WorkBenchQueryInfo {

    private long rptManageId;
    private long workRptId;
    private int start;
    private int limit;
    private String permAppId;
    private List<String> fieldNumbers;
    private List<QFilter> filters;
    private WorkBenchAdminOrgInfo adminOrgInfo;
    private List<WorkBenchSortInfo> sortFields;
    private WorkBenchTopNInfo topN;

    public long getRptManageId() {
        return rptManageId;
    }

    public void setRptManageId(long rptManageId) {
        this.rptManageId = rptManageId;
    }

    public long getWorkRptId() {
        return workRptId;
    }

    public void setWorkRptId(long workRptId) {
        this.workRptId = workRptId;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getPermAppId() {
        return permAppId;
    }

    public void setPermAppId(String permAppId) {
        this.permAppId = permAppId;
    }

    public List<String> getFieldNumbers() {
        return fieldNumbers;
    }

    public void setFieldNumbers(List<String> fieldNumbers) {
        this.fieldNumbers = fieldNumbers;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<QFilter> filters) {
        this.filters = filters;
    }

    public WorkBenchAdminOrgInfo getAdminOrgInfo() {
        return adminOrgInfo;
    }

    public void setAdminOrgInfo(WorkBenchAdminOrgInfo adminOrgInfo) {
        this.adminOrgInfo = adminOrgInfo;
    }

    public List<WorkBenchSortInfo> getSortFields() {
        return sortFields;
    }

    public void setSortFields(List<WorkBenchSortInfo> sortFields) {
        this.sortFields = sortFields;
    }

    public WorkBenchTopNInfo getTopN() {
        return topN;
    }

    public void setTopN(WorkBenchTopNInfo topN) {
        this.topN = topN;
    }
}
