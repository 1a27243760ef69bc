/*
 * Creates a complete report definition from an open-API request map and returns the new record ids
 * as strings. create reads the request and resolves a cloud id for the analysis object through a
 * chain of lookups that falls back to a fixed default. It then serializes the row and column field
 * lists to JSON and saves the main report, work report, report config, row fields, column fields
 * and filters, in that order. Every later record stores the main report's primary key, and several
 * also store the work report's key, so the main report must be saved first.
 */
package kd.hr.hrptmc.mservice.openapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;

/**
 * 报表创建核心逻辑
 * <p>
 * 负责完成报表的全量创建：主报表、工作报表、报表配置、行/列字段、过滤条件。
 * 构造行列 JSON、cloudid、status 等必填字段。
 *
 */
public class ReportCreator {

    /**
     * Shared by create and the cloud-id lookup chain, which logs a warning each time a lookup
     * misses and the default cloud id is used.
     */
    private static final Log log = LogFactory.getLog(ReportCreator.class);

    /**
     * 创建报表（含行字段、列字段、过滤条件）
     *
     * @param requestMap 请求参数
     * @return 包含各主键 id 的结果 Map
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> create(Map<String, Object> requestMap) {

        // Request values are cast directly, so name, number and description must be Strings or
        // absent, and the three lists must hold maps; any other type throws ClassCastException
        // here.
        String name = (String) requestMap.get("name");
        String number = (String) requestMap.get("number");
        long anObjId = ReportApiUtils.toLong(requestMap.get("anObjId"));
        // getOrDefault only covers a missing key; an explicit null description is still passed on
        // as null.
        String description = (String) requestMap.getOrDefault("description", "");
        List<Map<String, Object>> rowFields = (List<Map<String, Object>>) requestMap.get("rowFields");
        List<Map<String, Object>> colFields = (List<Map<String, Object>>) requestMap.get("colFields");
        List<Map<String, Object>> filters = (List<Map<String, Object>>) requestMap.get("filters");

        // 根据 anObjId 查找云 ID
        String cloudId = getCloudIdByAnObjId(anObjId);

        log.info("OpenAPI createReport, name={}, number={}, anObjId={}, cloudId={}"
                , name, number, anObjId, cloudId);

        // 1. 构造行 JSON
        String rowJsonStr = buildRowJson(rowFields);

        // 2. 构造列 JSON
        String colJsonStr = buildColJson(colFields);

        // 3. 创建主报表 hrptmc_reportmanage
        long rptManageId = createReportManage(name, number, description, anObjId, cloudId, rowJsonStr, colJsonStr);

        // 4. 创建工作报表 hrptmc_workreport
        long workRptId = createWorkReport(rptManageId, rowJsonStr, colJsonStr);

        // 5. 创建报表配置 hrptmc_reportconfig
        createReportConfig(rptManageId, workRptId);

        // 6. 创建行字段
        Map<String, Long> rowFieldIdMap = createRowFields(rptManageId, workRptId, rowFields);

        // 7. 创建列字段
        Map<String, Long> colFieldIdMap = createColFields(rptManageId, workRptId, colFields);

        // 8. 创建过滤条件
        Map<String, Long> filterIdMap = createFilters(rptManageId, filters);

        // 9. 组装返回结果
        return buildResult(rptManageId, workRptId, rowFieldIdMap, colFieldIdMap, filterIdMap);
    }

    /**
     * 构造行 JSON
     * <p>
     * 以 FieldInfo → RowFieldInfo 构造，
     * 通过 SerializationUtils.toJsonString 序列化。
     */
    String buildRowJson(List<Map<String, Object>> rowFields) {
        // An empty or null row list yields a single-space string, unlike the "[]" returned for
        // columns; this string is stored as-is in the row column of both report records.
        if (rowFields == null || rowFields.isEmpty()) {
            return " ";
        }
        List<RowFieldInfo> rowInfoList = new ArrayList<RowFieldInfo>(rowFields.size());
        for (Map<String, Object> rf : rowFields) {
            FieldInfo fi = new FieldInfo();
            // The id goes through toLong and back to text, so numeric and string input end up in
            // the same decimal-string form.
            fi.setFieldId(String.valueOf(ReportApiUtils.toLong(rf.get("anObjFieldId"))));
            // numberAlias fills both number and numberAlias.
            fi.setNumber((String) rf.get("numberAlias"));
            fi.setNumberAlias((String) rf.get("numberAlias"));
            fi.setFieldPath((String) rf.get("fieldPath"));
            // displayName supplies both name and displayName, each wrapped in its own
            // LocaleString.
            fi.setName(new LocaleString((String) rf.get("displayName")));
            fi.setDisplayName(new LocaleString((String) rf.get("displayName")));
            fi.setValueType((String) rf.get("valueType"));
            fi.setComplexType((String) rf.get("complexType"));
            fi.setControlType((String) rf.get("controlType"));
            fi.setEntityNumber((String) rf.get("entityNumber"));
            // 可选字段，未传时取默认值
            fi.setType((String) rf.getOrDefault("type", "1"));
            fi.setAlgorithm((String) rf.getOrDefault("algorithm", " "));
            fi.setSort((String) rf.getOrDefault("sort", "asc"));
            fi.setDisplayMode((String) rf.getOrDefault("displayMode", "tile"));
            fi.setOrgVersionDate((String) rf.getOrDefault("orgVersionDate", "curdate"));
            // Field source is always "0" for every field built here.
            fi.setFieldSrc("0");
            // Each FieldInfo is wrapped in RowFieldInfo, so row JSON has that wrapper shape, while
            // column JSON serializes bare FieldInfo objects.
            rowInfoList.add(new RowFieldInfo(fi));
        }
        return SerializationUtils.toJsonString(rowInfoList);
    }

    /**
     * 构造列 JSON
     * <p>
     * 通过 SerializationUtils.toJsonString 序列化。
     */
    String buildColJson(List<Map<String, Object>> colFields) {
        // An empty or null column list is stored as an empty JSON array.
        if (colFields == null || colFields.isEmpty()) {
            return "[]";
        }
        List<FieldInfo> colInfoList = new ArrayList<FieldInfo>(colFields.size());
        for (Map<String, Object> cf : colFields) {
            FieldInfo fi = new FieldInfo();
            fi.setFieldId(String.valueOf(ReportApiUtils.toLong(cf.get("anObjFieldId"))));
            fi.setNumber((String) cf.get("numberAlias"));
            fi.setNumberAlias((String) cf.get("numberAlias"));
            fi.setFieldPath((String) cf.get("fieldPath"));
            fi.setName(new LocaleString((String) cf.get("displayName")));
            fi.setDisplayName(new LocaleString((String) cf.get("displayName")));
            fi.setValueType((String) cf.get("valueType"));
            fi.setComplexType((String) cf.get("complexType"));
            fi.setControlType((String) cf.get("controlType"));
            fi.setEntityNumber((String) cf.get("entityNumber"));
            // 列字段特有属性
            fi.setSort((String) cf.getOrDefault("sort", "asc"));
            fi.setType("1");
            fi.setFieldSrc("0");
            colInfoList.add(fi);
        }
        return SerializationUtils.toJsonString(colInfoList);
    }

    /**
     * 创建主报表 hrptmc_reportmanage
     */
    long createReportManage(String name, String number, String description,
                            long anObjId, String cloudId, String rowJsonStr, String colJsonStr) {
        // The helper is bound to the main report entity and supplies both the empty object and the
        // save.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        DynamicObject dy = helper.generateEmptyDynamicObject();
        dy.set("name", new LocaleString(name));
        dy.set("number", number);
        dy.set("description", new LocaleString(description));
        dy.set("anobjid", anObjId);
        // Publish status "B", enable "1", system preset "0" and status "C" are fixed for every
        // report created here.
        dy.set("publishstatus", "B");
        dy.set("cloudid", cloudId);
        // The creating organization comes from the current request context, not from the request
        // map.
        dy.set("createorg", RequestContext.get().getOrgId());
        dy.set("enable", "1");
        dy.set("issyspreset", "0");
        dy.set("status", "C");
        // 行列 JSON
        dy.set("row", rowJsonStr);
        dy.set("column", colJsonStr);
        // datafilter 字段设默认值
        dy.set("datafilter", " ");
        // A single object is saved, so the only returned primary key is the new report id.
        Object[] pks = helper.save(new DynamicObject[]{dy});
        return ReportApiUtils.toLong(pks[0]);
    }

    /**
     * 创建工作报表 hrptmc_workreport
     */
    long createWorkReport(long rptManageId, String rowJsonStr, String colJsonStr) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_workreport");
        DynamicObject dy = helper.generateEmptyDynamicObject();
        dy.set("rptmanage", rptManageId);
        // Index 0 and key 1 are fixed, since each report created here gets exactly one work
        // report.
        dy.set("index", 0);
        dy.set("key", 1);
        // The same row and column JSON strings are stored on both the main report and the work
        // report.
        dy.set("row", rowJsonStr);
        dy.set("column", colJsonStr);
        Object[] pks = helper.save(new DynamicObject[]{dy});
        return ReportApiUtils.toLong(pks[0]);
    }

    /**
     * 创建报表配置 hrptmc_reportconfig
     */
    void createReportConfig(long rptManageId, long workRptId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportconfig");
        DynamicObject dy = helper.generateEmptyDynamicObject();
        dy.set("rptmanage", rptManageId);
        // All display switches are written as "0", while sectors and freeze take the integer 0.
        dy.set("type", "0");
        dy.set("total", "0");
        dy.set("subtotal", "0");
        dy.set("page", "0");
        dy.set("showseq", "0");
        dy.set("mergecell", "0");
        dy.set("showdatalabel", "0");
        dy.set("tagoverlap", "0");
        dy.set("shownote", "0");
        dy.set("annularchart", "0");
        dy.set("sectors", 0);
        dy.set("freeze", 0);
        // The config links to both the main report and the work report.
        dy.set("workrpt", workRptId);
        helper.save(new DynamicObject[]{dy});
    }

    /**
     * 创建行字段 hrptmc_rowfield
     * <p>
     * parentid/preidxfield/calcidxfield 存储默认值 0。
     *
     * @return numberAlias → 行字段 id 的映射（保持插入顺序）
     */
    Map<String, Long> createRowFields(long rptManageId, long workRptId, List<Map<String, Object>> rowFields) {
        if (rowFields == null || rowFields.isEmpty()) {
            return new LinkedHashMap<String, Long>();
        }
        // LinkedHashMap keeps request order in the returned map; if numberAlias repeats, a later
        // entry replaces the earlier one, so aliases a, b, a give a mapped to the third id and b
        // to the second.
        Map<String, Long> resultMap = new LinkedHashMap<String, Long>(rowFields.size());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_rowfield");
        List<DynamicObject> dyList = new ArrayList<DynamicObject>(rowFields.size());
        for (int i = 0; i < rowFields.size(); i++) {
            Map<String, Object> rf = rowFields.get(i);
            DynamicObject dy = helper.generateEmptyDynamicObject();
            dy.set("rptmanage", rptManageId);
            dy.set("workrpt", workRptId);
            // The stored type defaults to "1", the same default buildRowJson uses.
            dy.set("type", rf.getOrDefault("type", "1"));
            dy.set("displayname", new LocaleString((String) rf.get("displayName")));
            dy.set("numberalias", rf.get("numberAlias"));
            dy.set("anobjfield", ReportApiUtils.toLong(rf.get("anObjFieldId")));
            dy.set("algorithm", rf.getOrDefault("algorithm", " "));
            dy.set("sort", rf.getOrDefault("sort", "asc"));
            dy.set("displaymode", rf.getOrDefault("displayMode", "tile"));
            dy.set("orgversiondate", rf.getOrDefault("orgVersionDate", "curdate"));
            // bizindex is the zero-based position in the request list, so the third row field gets
            // 2.
            dy.set("bizindex", i);
            // 树形相关字段设默认值 0
            dy.set("parentid", 0L);
            dy.set("preidxfield", 0L);
            dy.set("calcidxfield", 0L);
            // showemptycol 设默认值 0
            dy.set("showemptycol", "0");
            dyList.add(dy);
        }
        // All row fields are saved in one batch call, and the keys are then matched to the request
        // entries by position.
        Object[] pks = helper.save(dyList.toArray(new DynamicObject[0]));
        for (int i = 0; i < rowFields.size(); i++) {
            // pks[i] is paired with the i-th request entry, so the key array is expected to follow
            // the order of dyList.
            resultMap.put((String) rowFields.get(i).get("numberAlias"), ReportApiUtils.toLong(pks[i]));
        }
        return resultMap;
    }

    /**
     * 创建列字段 hrptmc_colfield
     * <p>
     * showemptycol 使用默认值 0
     */
    Map<String, Long> createColFields(long rptManageId, long workRptId, List<Map<String, Object>> colFields) {
        if (colFields == null || colFields.isEmpty()) {
            return new LinkedHashMap<String, Long>();
        }
        // Same insertion-order and duplicate-alias behaviour as the row field map.
        Map<String, Long> resultMap = new LinkedHashMap<String, Long>(colFields.size());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_colfield");
        List<DynamicObject> dyList = new ArrayList<DynamicObject>(colFields.size());
        for (int i = 0; i < colFields.size(); i++) {
            Map<String, Object> cf = colFields.get(i);
            DynamicObject dy = helper.generateEmptyDynamicObject();
            dy.set("rptmanage", rptManageId);
            dy.set("workrpt", workRptId);
            dy.set("displayname", new LocaleString((String) cf.get("displayName")));
            dy.set("numberalias", cf.get("numberAlias"));
            dy.set("anobjfield", ReportApiUtils.toLong(cf.get("anObjFieldId")));
            dy.set("sort", cf.getOrDefault("sort", "asc"));
            // bizindex records each column's zero-based position in the request list.
            dy.set("bizindex", i);
            dy.set("showemptycol", "0");
            dyList.add(dy);
        }
        // Columns are saved in one batch, and the returned keys are matched by position below.
        Object[] pks = helper.save(dyList.toArray(new DynamicObject[0]));
        for (int i = 0; i < colFields.size(); i++) {
            resultMap.put((String) colFields.get(i).get("numberAlias"), ReportApiUtils.toLong(pks[i]));
        }
        return resultMap;
    }

    /**
     * 创建过滤条件 hrptmc_filter
     *
     * @return name → filter id 的映射（保持插入顺序）
     */
    Map<String, Long> createFilters(long rptManageId, List<Map<String, Object>> filters) {
        // No filters means no save call and an empty map, so buildResult leaves out filterIds.
        if (filters == null || filters.isEmpty()) {
            return new LinkedHashMap<String, Long>();
        }
        Map<String, Long> resultMap = new LinkedHashMap<String, Long>(filters.size());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_filter");
        List<DynamicObject> dyList = new ArrayList<DynamicObject>(filters.size());
        for (int i = 0; i < filters.size(); i++) {
            Map<String, Object> f = filters.get(i);
            DynamicObject dy = helper.generateEmptyDynamicObject();
            dy.set("rptmanage", rptManageId);
            // The filter name is stored as a LocaleString and is also used as the key in the
            // returned map.
            dy.set("name", new LocaleString((String) f.get("name")));
            dy.set("anobjfield", ReportApiUtils.toLong(f.get("anObjFieldId")));
            // filterType has no default and is stored exactly as given, including null.
            dy.set("filtertype", f.get("filterType"));
            // Optional flags default to "0" for mandatory and sub-org, and date type defaults to
            // "1".
            dy.set("ismust", f.getOrDefault("isMust", "0"));
            dy.set("suborg", f.getOrDefault("subOrg", "0"));
            dy.set("datetype", f.getOrDefault("dateType", "1"));
            dy.set("datescope", f.getOrDefault("dateScope", ""));
            dy.set("enable", "1");
            // index is the filter's zero-based position in the request list.
            dy.set("index", i);
            dy.set("basedataismul", "0");
            dy.set("isgroupfield", "0");
            dyList.add(dy);
        }
        Object[] pks = helper.save(dyList.toArray(new DynamicObject[0]));
        for (int i = 0; i < filters.size(); i++) {
            // Keyed by name, so filters that share a name keep only the id of the last one.
            resultMap.put((String) filters.get(i).get("name"), ReportApiUtils.toLong(pks[i]));
        }
        return resultMap;
    }

    // ==================== 辅助方法 ====================

    /**
     * 默认云标识
     */
    private static final String DEFAULT_CLOUD_ID = "0PEIU203SX4Y";

    /**
     * 根据 anObjId 反查 cloudid
     * <p>
     * 查询链路：hrptmc_anobjjoinentity.entitynumber → bos_entityobject.bizappid → bos_devportal_bizapp.number → hbss_cloud_app.id
     * 任意一环查询不到或出错时返回默认值 0PEIU203SX4Y
     *
     * @param anObjId 分析对象 ID
     * @return 云标识 ID
     */
    String getCloudIdByAnObjId(long anObjId) {
        // Any exception from the three lookups is caught and logged, so this method never throws
        // and report creation goes on with the default cloud id.
        try {
            // 1. 从 hrptmc_anobjjoinentity 查询主实体编码
            String mainEntityNumber = findMainEntityNumber(anObjId);
            // No main entity for the analysis object ends the chain early with the default.
            if (mainEntityNumber == null) {
                return DEFAULT_CLOUD_ID;
            }

            // 2. 根据实体查询所属应用编码
            String appNumber = findAppNumberByEntity(mainEntityNumber);
            // An entity without a resolvable application also falls back to the default.
            if (appNumber == null) {
                return DEFAULT_CLOUD_ID;
            }

            // 3. 从 hbss_cloud_app 根据应用编码查询 cloudid
            return findCloudIdByAppNumber(appNumber, DEFAULT_CLOUD_ID);

        } catch (Exception e) {
            log.warn("getCloudIdByAnObjId error, anObjId={}, use default", anObjId, e);
            return DEFAULT_CLOUD_ID;
        }
    }

    /**
     * 从 hrptmc_anobjjoinentity 查询分析对象的主实体编码
     */
    private String findMainEntityNumber(long anObjId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_anobjjoinentity");
        // Both filters apply, so only the join row of this analysis object whose type is "main" is
        // matched.
        DynamicObject dy = helper.queryOne("entitynumber",
                new QFilter[]{
                        new QFilter("anobj", "=", anObjId),
                        new QFilter("type", "=", "main")});
        if (dy == null) {
            log.warn("getCloudIdByAnObjId: analysis object main entity not found, anObjId={}", anObjId);
            return null;
        }
        return dy.getString("entitynumber");
    }

    /**
     * 从 bos_entityobject 查询 bizappid，再从 bos_devportal_bizapp 查询应用编码
     */
    private String findAppNumberByEntity(String entityNumber) {
        // 查询实体的 bizappid
        HRBaseServiceHelper entityHelper = new HRBaseServiceHelper("bos_entityobject");
        DynamicObject entityDy = entityHelper.queryOne("bizappid",
                new QFilter[]{new QFilter("number", "=", entityNumber)});
        if (entityDy == null) {
            log.warn("getCloudIdByAnObjId: entity not found, entityNumber={}", entityNumber);
            return null;
        }
        // bizappid links the entity to its application record in bos_devportal_bizapp.
        String bizAppId = entityDy.getString("bizappid");

        // 查询应用编码
        HRBaseServiceHelper bosAppHelper = new HRBaseServiceHelper("bos_devportal_bizapp");
        // number and masterid are read together, so the master check needs another query only when
        // a master id is present.
        DynamicObject appDy = bosAppHelper.queryOne("number,masterid",
                new QFilter[]{new QFilter("id", "=", bizAppId)});
        if (appDy == null) {
            log.warn("getCloudIdByAnObjId: application not found, bizAppId={}", bizAppId);
            return null;
        }

        // 存在 masterid 时优先取其主应用的编码
        String masterIdStr = appDy.getString("masterid");
        // A masterid that is null, empty or "0" means there is no master; otherwise the master
        // app's number wins, and if the master record is missing the method falls back to the
        // app's own number.
        if (masterIdStr != null && !"0".equals(masterIdStr) && !masterIdStr.isEmpty()) {
            DynamicObject masterAppDy = bosAppHelper.queryOne("number",
                    new QFilter[]{new QFilter("id", "=", masterIdStr)});
            if (masterAppDy != null) {
                return masterAppDy.getString("number");
            }
        }

        return appDy.getString("number");
    }

    /**
     * 从 hbss_cloud_app 根据应用编码查询 cloudid
     */
    private String findCloudIdByAppNumber(String appNumber, String defaultCloudId) {
        HRBaseServiceHelper cloudAppHelper = new HRBaseServiceHelper("hbss_cloud_app");
        // The match is on the related app's number, so the number resolved above decides which
        // cloud-app row is found.
        DynamicObject cloudAppDy = cloudAppHelper.queryOne("id",
                new QFilter[]{new QFilter("app.number", "=", appNumber)});
        if (cloudAppDy == null) {
            log.warn("getCloudIdByAnObjId: cloud-app relation not found, appNumber={}", appNumber);
            return defaultCloudId;
        }
        String cloudId = cloudAppDy.getString("id");
        // A missing or empty id also falls back to the default cloud id passed in.
        return (cloudId != null && !cloudId.isEmpty()) ? cloudId : defaultCloudId;
    }

    /**
     * 组装返回结果 Map（只有非空的字段才返回）- 返回 String 格式
     */
    private Map<String, Object> buildResult(long rptManageId, long workRptId,
                                            Map<String, Long> rowFieldIdMap,
                                            Map<String, Long> colFieldIdMap,
                                            Map<String, Long> filterIdMap) {
        // The two report ids are always returned, while the three id maps are added only when
        // non-empty; every id becomes a string, and the id maps go through toStringValueMap.
        Map<String, Object> result = new LinkedHashMap<String, Object>(6);
        result.put("rptManageId", String.valueOf(rptManageId));
        result.put("workRptId", String.valueOf(workRptId));
        if (!rowFieldIdMap.isEmpty()) {
            result.put("rowFieldIds", ReportApiUtils.toStringValueMap(rowFieldIdMap));
        }
        if (!colFieldIdMap.isEmpty()) {
            result.put("colFieldIds", ReportApiUtils.toStringValueMap(colFieldIdMap));
        }
        if (!filterIdMap.isEmpty()) {
            result.put("filterIds", ReportApiUtils.toStringValueMap(filterIdMap));
        }
        return result;
    }
}
