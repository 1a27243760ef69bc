/*
 * Stand-in for the HR base layer's workbench index (measure) field.
 */
package kd.hr.hbp.common.workbench.model;

import java.util.List;
import kd.bos.dataentity.entity.LocaleString;

public class WorkBenchIdxFieldInfo {

    private String indexKey;
    private LocaleString indexName;
    private LocaleString indexShowName;
    private String indexFieldType;
    private List<String> dependFields;

    public String getIndexKey() {
        return indexKey;
    }

    public void setIndexKey(String indexKey) {
        this.indexKey = indexKey;
    }

    public LocaleString getIndexName() {
        return indexName;
    }

    public void setIndexName(LocaleString indexName) {
        this.indexName = indexName;
    }

    public LocaleString getIndexShowName() {
        return indexShowName;
    }

    public void setIndexShowName(LocaleString indexShowName) {
        this.indexShowName = indexShowName;
    }

    public String getIndexFieldType() {
        return indexFieldType;
    }

    public void setIndexFieldType(String indexFieldType) {
        this.indexFieldType = indexFieldType;
    }

    public List<String> getDependFields() {
        return dependFields;
    }

    public void setDependFields(List<String> dependFields) {
        this.dependFields = dependFields;
    }
}
