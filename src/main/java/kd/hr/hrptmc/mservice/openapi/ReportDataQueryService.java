/*
 * Runs the report workbench queries for the open API in-process: it turns loosely typed request
 * maps into WorkBenchQueryInfo, calls HRPTMCWorkBenchService directly and flattens its result
 * objects into ordered maps. The data and count paths both build the query with convertToQueryInfo
 * and then run autoSetPublishedPermAppId. That second step can replace a caller-supplied permAppId
 * when the report is published and has menu rows. Basedata filters given by name or number are
 * first resolved to id lists. No state is kept between calls, and each public method creates its
 * own service and helper objects.
 */
package kd.hr.hrptmc.mservice.openapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.workbench.model.WorkBenchAdminOrgInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchCfgResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchCountResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDimFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchFilterInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchIdxFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchSortInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchTopNInfo;
import kd.hr.hrptmc.mservice.HRPTMCWorkBenchService;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

/**
 * 报表数据查询服务 (直接调用 HRPTMCWorkBenchService，不走 HTTP)
 */
public class ReportDataQueryService {

    private static final Log log = LogFactory.getLog(ReportDataQueryService.class);

    // ========== 1. 查询报表配置 ==========

    /**
     * 查询报表配置 (单个)
     *
     * @param rptManageId 报表ID
     * @param workRptId   查询器报表ID
     * @return 配置信息
     * @see HRPTMCWorkBenchService#getWorkBenchConfigInfo(long, long)
     */
    public CustomApiResult<Map<String, Object>> queryReportConfig(long rptManageId, long workRptId) {
        log.info("queryReportConfig: rptManageId={}, workRptId={}", rptManageId, workRptId);

        HRPTMCWorkBenchService service = new HRPTMCWorkBenchService();
        // A failed service result keeps its error code and message in the failed API result. On
        // success the config is flattened by convertConfigToMap, which yields an empty map when
        // the data is null.
        WorkBenchCfgResultInfo result = service.getWorkBenchConfigInfo(rptManageId, workRptId);

        if (!result.isSuccess()) {
            return CustomApiResult.fail(result.getErrorCode(), result.getMessage());
        }

        return CustomApiResult.success(convertConfigToMap(result.getData()));
    }

    /**
     * 批量查询报表配置
     *
     * @param rptManageIds 报表ID列表, 为空时查询所有报表
     * @return 配置信息列表
     * @see HRPTMCWorkBenchService#getBatchReportConfig(List)
     */
    public List<Map<String, Object>> queryBatchReportConfig(List<Long> rptManageIds) {
        // A null or empty argument widens the call to every report in hrptmc_reportmanage. That is
        // why queryBatchReportConfigByPublishStatus must not pass an empty list here.
        List<Long> ids = rptManageIds;

        // 若未传入报表ID，查询所有报表
        if (ids == null || ids.isEmpty()) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
            // The empty QFilter array means no condition, so only the id column of all report rows
            // is loaded.
            DynamicObject[] allReports = helper.queryOriginalArray("id", new QFilter[0]);
            ids = new ArrayList<>(allReports.length);
            for (DynamicObject dy : allReports) {
                ids.add(dy.getLong("id"));
            }
            log.info("queryBatchReportConfig: no ids provided, query all reports, count={}", ids.size());
        } else {
            log.info("queryBatchReportConfig: rptManageIds size={}", ids.size());
        }

        HRPTMCWorkBenchService service = new HRPTMCWorkBenchService();
        // Result items follow the iteration order of the returned map, which need not match the
        // order of the requested ids.
        Map<Long, WorkBenchCfgResultInfo> configMap = service.getBatchReportConfig(ids);

        List<Map<String, Object>> resultList = new ArrayList<>(configMap.size());
        for (Map.Entry<Long, WorkBenchCfgResultInfo> entry : configMap.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>(4);
            long rptManageId = entry.getKey();
            WorkBenchCfgResultInfo result = entry.getValue();

            // Every item carries rptManageId and a success flag. Failed entries add errorCode and
            // message, and successful ones add config, so one failing report does not fail the
            // whole batch.
            item.put("rptManageId", rptManageId);
            if (!result.isSuccess()) {
                item.put("success", false);
                item.put("errorCode", result.getErrorCode());
                item.put("message", result.getMessage());
            } else {
                item.put("success", true);
                item.put("config", convertConfigToMap(result.getData()));
            }
            resultList.add(item);
        }
        return resultList;
    }

    // ========== 2. 查询报表数据 ==========

    /**
     * 查询报表数据
     *
     * @param requestMap 请求参数
     * @return 报表数据
     * @see HRPTMCWorkBenchService#getReportInfo(WorkBenchQueryInfo)
     */
    public CustomApiResult<Map<String, Object>> queryReportData(Map<String, Object> requestMap) {
        // 提取 topN
        String topNField = null;
        // The default order is "desc". When the topN map contains an "order" key, its value
        // replaces the default even if that value is null.
        String topNOrder = "desc";
        int topNCount = 0;
        Object topNObj = requestMap.get("topN");
        // TopN is read only when "topN" is a Map; any other value is ignored without error.
        if (topNObj instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> topNMap = (Map<String, Object>) topNObj;
            topNField = (String) topNMap.get("field");
            if (topNMap.containsKey("order")) {
                topNOrder = (String) topNMap.get("order");
            }
            topNCount = ReportApiUtils.toInt(topNMap.get("n"));
        }

        // 构建查询参数
        WorkBenchQueryInfo queryInfo = convertToQueryInfo(requestMap);
        // 已发布报表自动以发布菜单的应用ID作为 permAppId
        autoSetPublishedPermAppId(queryInfo);

        // 设置 TopN
        if (topNField != null && topNCount > 0) {
            // TopN is applied only when a field is given and the count is positive, after the
            // permAppId step. For example {"field":"amount","n":5} gives a descending top 5, while
            // a missing or zero "n" leaves TopN unset.
            queryInfo.setTopN(new WorkBenchTopNInfo(topNField, topNOrder, topNCount));
        }

        HRPTMCWorkBenchService service = new HRPTMCWorkBenchService();
        WorkBenchDataResultInfo result = service.getReportInfo(queryInfo);

        if (!result.isSuccess()) {
            return CustomApiResult.fail(result.getErrorCode(), result.getMessage());
        }

        // Cells holding LocaleString are replaced by their locale value during conversion, so the
        // response carries plain values.
        return CustomApiResult.success(convertDataToMap(result.getData()));
    }

    /**
     * 查询报表行数(count)
     *
     * @param requestMap 请求参数
     * @return 行数
     * @see HRPTMCWorkBenchService#getReportCount(WorkBenchQueryInfo)
     */
    public CustomApiResult<Map<String, Object>> queryReportCount(Map<String, Object> requestMap) {
        // The query is built the same way as for queryReportData, but TopN is never read, so the
        // count ignores any "topN" entry.
        WorkBenchQueryInfo queryInfo = convertToQueryInfo(requestMap);
        // 已发布报表自动以发布菜单的应用ID作为 permAppId
        autoSetPublishedPermAppId(queryInfo);

        HRPTMCWorkBenchService service = new HRPTMCWorkBenchService();
        WorkBenchCountResultInfo countResultInfo = service.getReportCount(queryInfo);

        if (!countResultInfo.isSuccess()) {
            return CustomApiResult.fail(countResultInfo.getErrorCode(), countResultInfo.getMessage());
        }

        // The success payload holds only the "count" key.
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("count", countResultInfo.getCount());
        log.info("queryReportCount: count={}", countResultInfo.getCount());
        return CustomApiResult.success(resultMap);
    }

    /**
     * 批量查询报表配置（按发布状态过滤）
     *
     * @param publishStatus 发布状态
     * @return 报表配置列表
     * @see HRPTMCWorkBenchService#getBatchReportConfig(List)
     */
    public CustomApiResult<List<Map<String, Object>>> queryBatchReportConfigByPublishStatus(String publishStatus) {
        // 查询报表列表获取 rptManageId
        ReportListQueryService listService = new ReportListQueryService();
        // Only the publish status is used as a filter; the other two criteria are passed as null.
        List<Map<String, Object>> filteredReports = listService.queryReports(null, publishStatus, null);

        // 获取 rptManageId 列表
        List<Long> rptManageIds = new ArrayList<>(filteredReports.size());
        for (Map<String, Object> rpt : filteredReports) {
            // Each listed report must carry rptManageId as a numeric String. The cast and
            // Long.parseLong throw on any other form.
            rptManageIds.add(Long.parseLong((String) rpt.get("rptManageId")));
        }

        // This early return matters: an empty id list passed to queryBatchReportConfig would fall
        // back to loading every report, not none.
        if (rptManageIds.isEmpty()) {
            return CustomApiResult.success(new ArrayList<>(0));
        }

        // 调用批量查询
        List<Map<String, Object>> resultList = queryBatchReportConfig(rptManageIds);
        log.info("queryBatchReportConfigByPublishStatus: publishStatus={}, total={}", publishStatus, resultList.size());
        return CustomApiResult.success(resultList);
    }

    // ========== 转换方法 ==========

    /**
     * 构建查询参数
     */
    public WorkBenchQueryInfo buildQueryInfo(Map<String, Object> requestMap) {
        // It applies the same two steps as the query methods but never sets TopN. Callers get a
        // query object whose permAppId may already have been replaced by published menu apps.
        WorkBenchQueryInfo queryInfo = convertToQueryInfo(requestMap);
        autoSetPublishedPermAppId(queryInfo);
        return queryInfo;
    }

    /**
     * 自动设置发布应用ID
     * <p>
     * 逻辑：根据报表ID查询发布状态，如果已发布且有菜单映射关系，
     * 获取所有关联的菜单应用ID，用英文逗号分隔后设置为 permAppId
     *
     * @param queryInfo 查询参数
     */
    private void autoSetPublishedPermAppId(WorkBenchQueryInfo queryInfo) {
        long rptManageId = queryInfo.getRptManageId();
        // A non-positive id skips all lookups, so any permAppId from the request is left as it
        // was.
        if (rptManageId <= 0) {
            return;
        }

        // 查询报表发布状态
        HRBaseServiceHelper rptHelper = new HRBaseServiceHelper("hrptmc_reportmanage");
        // The report is loaded by primary key with only the three status fields. If no row is
        // found, the query is left unchanged.
        DynamicObject rptDy =
                rptHelper.queryOne("publishstatus,publishrptstatus,publishworkstatus", rptManageId);
        if (rptDy == null) {
            return;
        }

        // The report counts as published when any one of the three status fields equals "A".
        boolean published = "A".equals(rptDy.getString("publishstatus"))
                || "A".equals(rptDy.getString("publishrptstatus"))
                || "A".equals(rptDy.getString("publishworkstatus"));

        if (!published) {
            return;
        }

        // 查询所有关联的菜单应用ID
        HRBaseServiceHelper menuHelper = new HRBaseServiceHelper("hrptmc_publishmenu");
        // It collects every publish-menu row that points at this report, reading only its menuapp
        // field.
        QFilter[] qFilters = new QFilter[] {
                new QFilter("reportmanage", "=", rptManageId)
        };
        DynamicObject[] menuDys =
                menuHelper.query("menuapp", qFilters);
        if (menuDys == null || menuDys.length == 0) {
            return;
        }

        // 收集所有菜单应用ID，去重
        Set<String> appIdSet = new LinkedHashSet<>(menuDys.length);
        for (DynamicObject menuDy : menuDys) {
            String appId = menuDy.getString("menuapp");
            if (appId != null && !appId.trim().isEmpty()) {
                appIdSet.add(appId.trim());
            }
        }

        // If every menu app value is blank, the set stays empty and the request's permAppId is
        // kept.
        if (!appIdSet.isEmpty()) {
            String permAppIds = String.join(",", appIdSet);
            // 设置到查询参数中
            queryInfo.setPermAppId(permAppIds);
            log.info("autoSetPublishedPermAppId: rptManageId={}, permAppIds={}", rptManageId, permAppIds);
        }
    }

    /**
     * Builds the query from the request map. It applies defaults only for missing keys: workRptId
     * 0, start 0 and limit 100. When a key is present, its value goes to the converter even if it
     * is null.
     */
    private WorkBenchQueryInfo convertToQueryInfo(Map<String, Object> request) {
        WorkBenchQueryInfo queryInfo = new WorkBenchQueryInfo();

        queryInfo.setRptManageId(ReportApiUtils.toLong(request.get("rptManageId")));
        queryInfo.setWorkRptId(request.containsKey("workRptId") ? ReportApiUtils.toLong(request.get("workRptId")) : 0L);
        queryInfo.setStart(request.containsKey("start") ? ReportApiUtils.toInt(request.get("start")) : 0);
        queryInfo.setLimit(request.containsKey("limit") ? ReportApiUtils.toInt(request.get("limit")) : 100);

        // 权限应用ID
        queryInfo.setPermAppId((String) request.get("permAppId"));

        // 字段列表
        Object fieldNumbers = request.get("fieldNumbers");
        // A "fieldNumbers" list is handed over as is, and its elements are not checked to be
        // Strings.
        if (fieldNumbers instanceof List) {
            queryInfo.setFieldNumbers((List<String>) fieldNumbers);
        }

        // 过滤条件
        Object filters = request.get("filters");
        // Filters are set only when "filters" is a List; an empty list sets an empty filter list.
        // Each entry becomes exactly one QFilter.
        if (filters instanceof List) {
            List<Map<String, Object>> filterList = (List<Map<String, Object>>) filters;
            List<QFilter> qFilters = new ArrayList<>(filterList.size());
            for (Map<String, Object> f : filterList) {
                String fieldName = (String) f.get("fieldName");
                String operator = (String) f.get("operator");
                Object value = f.get("value");
                String matchType = (String) f.get("matchType");
                String entityNumber = (String) f.get("entityNumber");

                // Basedata resolution runs only when matchType and entityNumber are both present.
                // Otherwise the value goes through ReportApiUtils.tryParseDate and is used
                // directly with the given operator.
                if (matchType != null && entityNumber != null) {
                    // 判断是历史模型还是基础模型
                    boolean isHisModel = HisModelServiceHelper.isInheritHisModelTemplate(entityNumber);
                    List<Object> ids = resolveBasedataIds(entityNumber, matchType, operator, value, isHisModel);

                    // When no ids match, a constant-false condition is added instead of dropping
                    // the filter. Dropping it would widen the result to unfiltered rows, so the
                    // query now returns none.
                    if (!ids.isEmpty()) {
                        // 历史模型下，若字段名包含点号(如 baseinfo.xxx)，需将最后一段(如number)替换为boid
                        if (isHisModel && fieldName.contains(".")) {
                            // Only the last path segment is swapped, so "baseinfo.number" becomes
                            // "baseinfo.boid" to match the boid values resolved for history
                            // models. A field name without a dot is used unchanged.
                            fieldName = fieldName.substring(0, fieldName.lastIndexOf(".") + 1) + "boid";
                        }
                        qFilters.add(new QFilter(fieldName, "in", ids));
                    } else {
                        // 没查到ID，构造一个永远为假的查询条件
                        qFilters.add(QFilter.of("1!=1"));
                    }
                } else {
                    Object val = ReportApiUtils.tryParseDate(f.get("value"));
                    // The operator string goes to QFilter unchanged, with no check against a known
                    // set.
                    qFilters.add(new QFilter(fieldName, operator, val));
                }
            }
            queryInfo.setFilters(qFilters);
        }

        // 行政组织
        convertAdminOrgInfo(request, queryInfo);

        // 排序规则
        Object sortsObj = request.get("sorts");
        // Sort entries without a field are dropped, and a missing order becomes "asc". Sort fields
        // are set only when at least one entry is valid, so an empty or all-invalid list leaves
        // any default sorting untouched.
        if (sortsObj instanceof List) {
            List<Map<String, Object>> sortsList = (List<Map<String, Object>>) sortsObj;
            List<WorkBenchSortInfo> sortInfos = new ArrayList<>(sortsList.size());
            for (Map<String, Object> sortMap : sortsList) {
                String field = (String) sortMap.get("field");
                String order = (String) sortMap.get("order");
                if (field != null && !field.isEmpty()) {
                    sortInfos.add(new WorkBenchSortInfo(field, order != null ? order : "asc"));
                }
            }
            if (!sortInfos.isEmpty()) {
                queryInfo.setSortFields(sortInfos);
            }
        }

        return queryInfo;
    }

    /**
     * 将基础资料的名称或编码转换为ID列表，用于in查询
     *
     * @param entityNumber 基础资料实体
     * @param matchType    匹配类型(name/number)
     * @param operator     操作符(=/like)
     * @param value        值
     * @return ID列表(历史模型返回boid，基础模型返回id)
     */
    private List<Object> resolveBasedataIds(String entityNumber, String matchType, String operator, Object value, boolean isHisModel) {
        // An entity that is not basedata yields an empty list, which makes the caller add the
        // always-false condition.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        if (!(mainEntityType instanceof BasedataEntityType)) {
            return Collections.emptyList();
        }
        BasedataEntityType basedataEntityType = (BasedataEntityType) mainEntityType;
        String queryField;
        // Only "name" selects the name property; any other matchType, including null-free values
        // such as "code", uses the number property.
        if ("name".equals(matchType)) {
            queryField = basedataEntityType.getNameProperty();
        } else {
            queryField = basedataEntityType.getNumberProperty();
        }
        // An entity without the chosen property also gives an empty list, which again leads to a
        // false filter.
        if (queryField == null || queryField.isEmpty()) {
            return Collections.emptyList();
        }

        // 操作符支持精确匹配和模糊查询
        String qcpOperator = "like".equals(operator) ? "like" : "=";

        // 历史模型查boid，基础模型查id
        String idField = isHisModel ? "boid" : "id";

        // One row is read per matching record, and only the id column is selected: boid for
        // history models, id otherwise.
        DynamicObjectCollection results = QueryServiceHelper.query(entityNumber, idField,
                new QFilter[] { new QFilter(queryField, qcpOperator, value) });
        List<Object> ids = new ArrayList<>(10);
        // A null result collection is treated the same as no matches.
        if (results != null) {
            for (DynamicObject dyn : results) {
                ids.add(dyn.get(idField));
            }
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private void convertAdminOrgInfo(Map<String, Object> request, WorkBenchQueryInfo queryInfo) {
        // Admin org settings are built only when "adminOrgInfo" is a Map; otherwise the query's
        // admin org info is left unset.
        Object adminOrgObj = request.get("adminOrgInfo");
        if (!(adminOrgObj instanceof Map)) {
            return;
        }
        Map<String, Object> orgMap = (Map<String, Object>) adminOrgObj;
        WorkBenchAdminOrgInfo adminOrgInfo = new WorkBenchAdminOrgInfo();
        if (orgMap.containsKey("adminOrgIds")) {
            // The value must be a List, and each element is converted to long through
            // ReportApiUtils.toLong.
            List<Object> ids = (List<Object>) orgMap.get("adminOrgIds");
            adminOrgInfo.setAdminOrgIds(ids.stream()
                    .map(ReportApiUtils::toLong).collect(Collectors.toList()));
        }
        if (orgMap.containsKey("adminOrgFieldAlias")) {
            adminOrgInfo.setAdminOrgFieldAlias((String) orgMap.get("adminOrgFieldAlias"));
        }
        if (orgMap.containsKey("adminOrgFieldFullPath")) {
            adminOrgInfo.setAdminOrgFieldFullPath((String) orgMap.get("adminOrgFieldFullPath"));
        }
        if (orgMap.containsKey("admOrgArchitectureId")) {
            adminOrgInfo.setAdmOrgArchitectureId(ReportApiUtils.toLong(orgMap.get("admOrgArchitectureId")));
        }
        if (orgMap.containsKey("showDisable")) {
            // Only a real Boolean true enables this flag; a String "true" or the number 1 yield
            // false.
            adminOrgInfo.setShowDisable(Boolean.TRUE.equals(orgMap.get("showDisable")));
        }
        if (orgMap.containsKey("includeSubOrg")) {
            adminOrgInfo.setIncludeSubOrg(Boolean.TRUE.equals(orgMap.get("includeSubOrg")));
        }
        if (orgMap.containsKey("querySubLevel")) {
            // This uses toInteger rather than toInt, so the setter receives the Integer form that
            // ReportApiUtils produces.
            adminOrgInfo.setQuerySubLevel(ReportApiUtils.toInteger(orgMap.get("querySubLevel")));
        }
        // The info object is set even when the map had none of the known keys, so the query then
        // carries an admin org object with default values.
        queryInfo.setAdminOrgInfo(adminOrgInfo);
    }

    private Map<String, Object> convertConfigToMap(WorkBenchConfigInfo config) {
        // A null config gives an empty map, so a successful result may still carry an empty
        // config.
        if (config == null) {
            return new HashMap<>(1);
        }
        Map<String, Object> map = new LinkedHashMap<>(8);
        map.put("name", ReportApiUtils.localeToString(config.getName()));
        map.put("description", ReportApiUtils.localeToString(config.getDescription()));
        map.put("drillingDrl", config.getDrillingDrl());

        // Each list key is added only when its source list is non-null. Clients must therefore
        // handle a missing key, which differs from an empty list.
        if (config.getFilter() != null) {
            map.put("filters", config.getFilter().stream().map(this::convertFilterToMap).collect(Collectors.toList()));
        }
        if (config.getDimensionList() != null) {
            map.put("dimensions", config.getDimensionList().stream().map(this::convertDimToMap).collect(Collectors.toList()));
        }
        if (config.getIndexList() != null) {
            map.put("indexes", config.getIndexList().stream().map(this::convertIdxToMap).collect(Collectors.toList()));
        }
        if (config.getFieldList() != null) {
            map.put("fields", config.getFieldList().stream().map(this::convertFieldToMap).collect(Collectors.toList()));
        }
        return map;
    }

    /**
     * Copies the filter's fourteen properties into a LinkedHashMap so the serialized key order
     * stays fixed. Localized names are turned into strings by ReportApiUtils.localeToString.
     */
    private Map<String, Object> convertFilterToMap(WorkBenchFilterInfo filter) {
        Map<String, Object> map = new LinkedHashMap<>(14);
        map.put("index", filter.getIndex());
        map.put("filterKey", filter.getFilterKey());
        map.put("filterFullKey", filter.getFilterFullKey());
        map.put("filterName", ReportApiUtils.localeToString(filter.getFilterName()));
        map.put("filterShowName", ReportApiUtils.localeToString(filter.getFilterShowName()));
        map.put("filterFieldType", filter.getFilterFieldType());
        map.put("filterBDField", filter.getFilterBDField());
        map.put("filterType", filter.getFilterType());
        map.put("filterMustSelect", filter.isFilterMustSelect());
        map.put("dateType", filter.getDateType());
        map.put("dateScope", filter.getDateScope());
        map.put("quickScope", filter.getQuickScope());
        map.put("containSub", filter.getContainSub());
        map.put("baseDataMul", filter.isBaseDataMul());
        return map;
    }

    /**
     * Flattens one dimension the same way, keeping a fixed key order and converting localized
     * names to strings.
     */
    private Map<String, Object> convertDimToMap(WorkBenchDimFieldInfo dim) {
        Map<String, Object> map = new LinkedHashMap<>(6);
        map.put("dimKey", dim.getDimKey());
        map.put("dimName", ReportApiUtils.localeToString(dim.getDimName()));
        map.put("dimShowName", ReportApiUtils.localeToString(dim.getDimShowName()));
        map.put("dimFieldType", dim.getDimFieldType());
        map.put("dimBDField", dim.getDimBDField());
        map.put("dimDrillingDrl", dim.isDimDrillingDrl());
        return map;
    }

    /**
     * Flattens one index, passing dependFields through without converting it.
     */
    private Map<String, Object> convertIdxToMap(WorkBenchIdxFieldInfo idx) {
        Map<String, Object> map = new LinkedHashMap<>(5);
        map.put("indexKey", idx.getIndexKey());
        map.put("indexName", ReportApiUtils.localeToString(idx.getIndexName()));
        map.put("indexShowName", ReportApiUtils.localeToString(idx.getIndexShowName()));
        map.put("indexFieldType", idx.getIndexFieldType());
        map.put("dependFields", idx.getDependFields());
        return map;
    }

    /**
     * Flattens a plain field into its key, localized name and type.
     */
    private Map<String, Object> convertFieldToMap(WorkBenchFieldInfo field) {
        Map<String, Object> map = new LinkedHashMap<>(3);
        map.put("fieldKey", field.getFieldKey());
        map.put("fieldName", ReportApiUtils.localeToString(field.getFieldName()));
        map.put("fieldType", field.getFieldType());
        return map;
    }

    /**
     * A null data object gives an empty map. Otherwise "headKeys" is copied as is, and "data"
     * appears only when the source data is non-null.
     */
    private Map<String, Object> convertDataToMap(WorkBenchDataInfo dataInfo) {
        if (dataInfo == null) {
            return new HashMap<>(1);
        }
        Map<String, Object> map = new LinkedHashMap<>(2);
        map.put("headKeys", dataInfo.getHeadKeys());

        if (dataInfo.getData() != null) {
            // 数据中包含 LocaleString 对象，需要转换为 String
            List<List<List<Object>>> convertedData = new ArrayList<>(dataInfo.getData().size());
            // The data is a list of blocks, and each block is a list of Object[] rows. Each row
            // array is rebuilt as a List of the same length and order.
            for (List<Object[]> rowList : dataInfo.getData()) {
                List<List<Object>> convertedRows = new ArrayList<>(rowList.size());
                for (Object[] row : rowList) {
                    List<Object> rowData = new ArrayList<>(row.length);
                    for (Object cell : row) {
                        // A LocaleString cell is replaced by getLocaleValue(); all other cells,
                        // including null, are kept. For example [LocaleString, 12, null] becomes
                        // ["name in current locale", 12, null].
                        if (cell instanceof LocaleString) {
                            rowData.add(((LocaleString) cell).getLocaleValue());
                        } else {
                            rowData.add(cell);
                        }
                    }
                    convertedRows.add(rowData);
                }
                convertedData.add(convertedRows);
            }
            map.put("data", convertedData);
        }
        return map;
    }
}
