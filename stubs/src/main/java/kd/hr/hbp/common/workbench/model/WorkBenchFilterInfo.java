/*
 * Stand-in for the HR base layer's workbench filter configuration.
 */
package kd.hr.hbp.common.workbench.model;

import kd.bos.dataentity.entity.LocaleString;

public class WorkBenchFilterInfo {

    private int index;
    private String filterKey;
    private String filterFullKey;
    private LocaleString filterName;
    private LocaleString filterShowName;
    private String filterFieldType;
    private String filterBDField;
    private String filterType;
    private boolean filterMustSelect;
    private String dateType;
    private String dateScope;
    private String quickScope;
    private Boolean containSub;
    private boolean baseDataMul;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public String getFilterFullKey() {
        return filterFullKey;
    }

    public void setFilterFullKey(String filterFullKey) {
        this.filterFullKey = filterFullKey;
    }

    public LocaleString getFilterName() {
        return filterName;
    }

    public void setFilterName(LocaleString filterName) {
        this.filterName = filterName;
    }

    public LocaleString getFilterShowName() {
        return filterShowName;
    }

    public void setFilterShowName(LocaleString filterShowName) {
        this.filterShowName = filterShowName;
    }

    public String getFilterFieldType() {
        return filterFieldType;
    }

    public void setFilterFieldType(String filterFieldType) {
        this.filterFieldType = filterFieldType;
    }

    public String getFilterBDField() {
        return filterBDField;
    }

    public void setFilterBDField(String filterBDField) {
        this.filterBDField = filterBDField;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public boolean isFilterMustSelect() {
        return filterMustSelect;
    }

    public void setFilterMustSelect(boolean filterMustSelect) {
        this.filterMustSelect = filterMustSelect;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getDateScope() {
        return dateScope;
    }

    public void setDateScope(String dateScope) {
        this.dateScope = dateScope;
    }

    public String getQuickScope() {
        return quickScope;
    }

    public void setQuickScope(String quickScope) {
        this.quickScope = quickScope;
    }

    public Boolean getContainSub() {
        return containSub;
    }

    public void setContainSub(Boolean containSub) {
        this.containSub = containSub;
    }

    public boolean isBaseDataMul() {
        return baseDataMul;
    }

    public void setBaseDataMul(boolean baseDataMul) {
        this.baseDataMul = baseDataMul;
    }
}
