/*
 * A report field as it is stored in a report's row and column JSON: the analysis-object field it
 * shows, its names, types and display settings.
 */
package kd.hr.hrptmc.business.repdesign.info;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 报表字段信息
 */
public class FieldInfo {

    /**
     * A plain bean with no defaults or checks: each property is null until its setter runs.
     */
    private String fieldId;
    private String number;
    private String numberAlias;
    private String fieldPath;
    /**
     * The display texts are LocaleString values, which can hold text per language; every other
     * property is a plain string.
     */
    private LocaleString name;
    private LocaleString displayName;
    private String valueType;
    private String complexType;
    private String controlType;
    private String entityNumber;
    private String type;
    private String algorithm;
    private String sort;
    private String displayMode;
    private String orgVersionDate;
    private String fieldSrc;

    /**
     * Getters return the stored reference as is, and setters store the reference they are given.
     */
    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumberAlias() {
        return numberAlias;
    }

    public void setNumberAlias(String numberAlias) {
        this.numberAlias = numberAlias;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public LocaleString getName() {
        return name;
    }

    /**
     * The LocaleString passed in is kept as the same object, so a later change to it by the caller
     * shows through this getter.
     */
    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public String getOrgVersionDate() {
        return orgVersionDate;
    }

    public void setOrgVersionDate(String orgVersionDate) {
        this.orgVersionDate = orgVersionDate;
    }

    /**
     * The last property of the bean. Each property is read and written only through its own pair
     * of accessors, and no method reads or checks any other.
     */
    public String getFieldSrc() {
        return fieldSrc;
    }

    public void setFieldSrc(String fieldSrc) {
        this.fieldSrc = fieldSrc;
    }
}
