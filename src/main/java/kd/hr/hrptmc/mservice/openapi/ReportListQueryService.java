/*
 * Returns report-management records as field maps, optionally narrowed by report type, publish
 * state and preset flag. When a type is given, queryReports first resolves matching rptmanage ids
 * in two lookups: work reports with index 0, then report configs of that type linked to those work
 * reports. Only after that does it query hrptmc_reportmanage with all active filters and convert
 * each row through buildReportItem. The only shared state is the static logger, and every call
 * builds fresh helpers and filter lists.
 */
package kd.hr.hrptmc.mservice.openapi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 报表列表查询服务
 * <p>封装报表列表查询的业务逻辑：报表类型过滤、发布状态过滤、预置数据过滤</p>
 *
 */
public class ReportListQueryService {

    private static final Log log = LogFactory.getLog(ReportListQueryService.class);

    /**
     * 查询报表列表
     *
     * @param reportType    报表类型：detail 或 summary，可为null
     * @param publishStatus 当前发布状态：published 或 unpublished，可为null
     * @param isSysPreset   预置数据：true、false，可为null
     * @return 包含 rptManageId/name/number/description/published/isSysPreset/reportType 的列表
     */
    public List<Map<String, Object>> queryReports(String reportType, String publishStatus, String isSysPreset) {
        log.info("ReportListQueryService.queryReports: reportType={}, publishStatus={}, isSysPreset={}",
                reportType, publishStatus, isSysPreset);

        // 如果指定了报表类型，先查询匹配的 rptManageId 列表
        List<Long> matchedRptIds = null;
        // Only the exact lowercase strings "detail" and "summary" turn on type filtering. Any
        // other non-null value skips it but is still copied into each item as reportType.
        if ("detail".equals(reportType) || "summary".equals(reportType)) {
            matchedRptIds = queryMatchedRptIdsByType(reportType);
            // Returning here means no query against hrptmc_reportmanage is made. It also means the
            // id "in" filter below is never built from an empty list.
            if (matchedRptIds.isEmpty()) {
                log.info("queryReports: no matched report config for type={}, returning empty list", reportType);
                return new ArrayList<Map<String, Object>>();
            }
        }

        // 构建主查询过滤条件
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportmanage");
        String selectFields = "id,name,number,description,"
                + "publishstatus,publishrptstatus,publishworkstatus,issyspreset";

        // Each active filter is added as its own entry. With no arguments the array is empty and
        // every report-management row is returned.
        List<QFilter> filters = new ArrayList<QFilter>(10);

        // 报表类型过滤（通过 ID 匹配）
        if (matchedRptIds != null) {
            filters.add(new QFilter("id", "in", matchedRptIds));
        }

        // 发布状态过滤
        if (publishStatus != null) {
            QFilter publishFilter = buildPublishStatusFilter(publishStatus);
            filters.add(publishFilter);
        }
        // 预置数据过滤
        if (isSysPreset != null) {
            QFilter presetFilter = buildPresetDataFilter(isSysPreset);
            filters.add(presetFilter);
        }

        DynamicObject[] rptDys = helper.queryOriginalArray(selectFields, filters.toArray(new QFilter[0]));

        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(rptDys.length);
        for (DynamicObject dy : rptDys) {
            Map<String, Object> item = buildReportItem(dy);
            // 在查询条件中传了report_type时 回传report_type字段
            if(reportType != null){
                item.put("reportType", reportType);
            }
            result.add(item);
        }

        log.info("ReportListQueryService.queryReports: resultCount={}", result.size());
        return result;
    }

    /**
     * 根据报表类型查询匹配的 rptManageId 列表
     * <p>查询 hrptmc_workreport 中 index=0 的记录 ID 作为 hrptmc_reportconfig 的 workrpt 值列表，
     * 然后查询 hrptmc_reportconfig 中 type 与报表类型对应且 workrpt IN workRptIds 的记录，
     * 最终获取去重后的 rptmanage 值列表</p>
     */
    private List<Long> queryMatchedRptIdsByType(String reportType) {
        // step 1: 查询 hrptmc_workreport 的 ID 字段获取 hrptmc_reportconfig 的 workrpt 值列表
        HRBaseServiceHelper workRptHelper = new HRBaseServiceHelper("hrptmc_workreport");
        // Only rows whose index equals 0 are taken, and only their id values are collected below.
        DynamicObject[] workRptRows = workRptHelper.queryOriginalArray("id,rptmanage",
                new QFilter[]{new QFilter("index", "=", 0)});

        // An empty or null result ends the lookup early. The caller then sees an empty id list and
        // returns an empty report list.
        if (workRptRows == null || workRptRows.length == 0) {
            return new ArrayList<Long>();
        }

        // 获取 workRptIds 列表
        List<Long> workRptIds = new ArrayList<Long>(workRptRows.length);
        for (DynamicObject wr : workRptRows) {
            workRptIds.add(wr.getLong("id"));
        }

        // step 2: 查询 hrptmc_reportconfig 获取 rptmanage 值列表
        return queryMatchedRptIds(workRptIds, reportType);
    }

    private List<Long> queryMatchedRptIds(List<Long> workRptIds, String reportType) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_reportconfig");

        // workRptIds is never empty here, because queryMatchedRptIdsByType returns before calling
        // this method when no work report rows exist.
        QFilter workRptIdFilter = new QFilter("workrpt",
                "in",
                workRptIds);
        QFilter typeQFilter;
        // Any value other than "detail" falls into the summary branch. This is fine because the
        // caller passes only "detail" or "summary".
        if ("detail".equals(reportType)) {
            // 明细报表对应 type=1
            typeQFilter =new QFilter("type", "=", "1");
        } else {
            // 汇总报表对应 type 为 0/2/3/4
            typeQFilter = new QFilter("type",
                    "in",
                    new String[]{"0", "2", "3", "4"});
        }

        DynamicObject[] configRows = helper.queryOriginalArray("rptmanage",
                new QFilter[]{workRptIdFilter, typeQFilter});

        if (configRows == null || configRows.length == 0) {
            return new ArrayList<Long>();
        }

        List<Long> matchedRptIds = new ArrayList<Long>(configRows.length);
        Set<Long> seen = new HashSet<Long>(configRows.length);
        // The set drops repeated ids, while the list keeps first-seen order. For example,
        // rptmanage values 7, 3, 7 give [7, 3].
        for (DynamicObject config : configRows) {
            long rptId = config.getLong("rptmanage");
            if (seen.add(rptId)) {
                matchedRptIds.add(rptId);
            }
        }
        return matchedRptIds;
    }

    /**
     * 构建报表列表单项
     * <p>published 取值规则：publishstatus、publishrptstatus、publishworkstatus 任一为已发布(A)即为true</p>
     */
    private Map<String, Object> buildReportItem(DynamicObject dy) {
        Map<String, Object> item = new LinkedHashMap<String, Object>(16);
        // The id is sent as a string rather than a long.
        item.put("rptManageId", String.valueOf(dy.getLong("id")));
        item.put("name", dy.getString("name"));
        item.put("number", dy.getString("number"));
        item.put("description", dy.getString("description"));
        // For example, publishstatus "B" with publishrptstatus "A" gives true. This uses the same
        // any-of-three rule as the published filter.
        boolean published = "A".equals(dy.getString("publishstatus"))
                || "A".equals(dy.getString("publishrptstatus"))
                || "A".equals(dy.getString("publishworkstatus"));
        item.put("published", published);
        item.put("isSysPreset", dy.getBoolean("issyspreset"));
        return item;
    }

    /**
     * 构建发布状态过滤条件
     * <p>三字段任一的组合状态：</p>
     * <ul>
     *   <li>已发布：publishstatus、publishrptstatus、publishworkstatus 中任一为A</li>
     *   <li>未发布：三个字段全部不为A</li>
     * </ul>
     */
    private QFilter buildPublishStatusFilter(String publishStatus) {
        // Only "unpublished" picks this all-three-not-A branch. Any other non-null value, such as
        // "foo", gets the published filter.
        if ("unpublished".equals(publishStatus)) {
            return new QFilter("publishstatus",
                    "!=", "A")
                    .and(new QFilter("publishrptstatus",
                            "!=", "A"))
                    .and(new QFilter("publishworkstatus",
                            "!=", "A"));
        } else {
            // published
            return new QFilter("publishstatus", "=", "A")
                    .or(new QFilter("publishrptstatus", "=", "A"))
                    .or(new QFilter("publishworkstatus", "=", "A"));
        }
    }

    /**
     * 构建预置数据过滤条件
     * <p>参数值映射 issyspreset 字段：
     * "true"（不区分大小写）对应 issyspreset='1'，即预置数据；
     * 其他值对应 issyspreset='0'，即非预置数据</p>
     */
    private QFilter buildPresetDataFilter(String isSysPreset) {
        // Boolean.parseBoolean accepts "true" in any letter case. Every other value, including "1"
        // or "yes", becomes "0", meaning non-preset.
        String value = Boolean.parseBoolean(isSysPreset) ? "1" : "0";
        return new QFilter("issyspreset", "=", value);
    }

}
