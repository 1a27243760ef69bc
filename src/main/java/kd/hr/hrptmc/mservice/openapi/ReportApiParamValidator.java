/*
 * Provides static checks that return null when the input passes and a localized message when it
 * fails, leaving callers to turn a message into an error response. Creation parameters get a
 * length check and then a name uniqueness check and a code uniqueness check through
 * QueryServiceHelper.exists on hrptmc_reportmanage or hrptmc_analyseobject. Id checks query those
 * same entities: single ids use exists, and lists use one "in" query followed by a count
 * comparison. The publish check reads three status fields and lets a report with no row pass, so
 * it relies on validateReportExists running first.
 */
package kd.hr.hrptmc.mservice.openapi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 报表 OpenApi 参数校验器
 */
public class ReportApiParamValidator {

    /**
     * Written to only by validateEntityExists, when the metadata lookup throws.
     */
    private static final Log log = LogFactory.getLog(ReportApiParamValidator.class);

    /** 名称最大长度 */
    private static final int MAX_NAME_LENGTH = 50;

    /** 报表编码最大长度 (hrptmc_reportmanage.number) */
    private static final int MAX_REPORT_NUMBER_LENGTH = 25;

    /** 分析对象编码最大长度 (hrptmc_analyseobject.number) */
    private static final int MAX_ANOBJ_NUMBER_LENGTH = 50;

    /**
     * The class holds only static methods, so no instance is ever needed.
     */
    private ReportApiParamValidator() {
        // 工具类，禁止实例化
    }

    /**
     * 校验分析对象创建参数
     *
     * @param name  名称
     * @param number 编码
     * @return 校验失败返回错误信息，通过返回 null
     */
    public static String validateAnalysisObjectParam(String name, String number) {
        // Analysis-object codes may have up to 50 characters.
        return validateParam(name, number, "hrptmc_analyseobject", MAX_ANOBJ_NUMBER_LENGTH);
    }

    /**
     * 校验报表创建参数
     *
     * @param name   名称
     * @param number 编码
     * @return 校验失败返回错误信息，通过返回 null
     */
    public static String validateReportParam(String name, String number) {
        // Report codes are limited to 25 characters, so a 26-character code fails here but would
        // pass for an analysis object.
        return validateParam(name, number, "hrptmc_reportmanage", MAX_REPORT_NUMBER_LENGTH);
    }

    /**
     * 通用参数校验：长度校验 + 唯一性校验
     *
     * @param name          名称
     * @param number        编码
     * @param entityNumber  实体编码，用于唯一性查询
     * @param maxNumberLength 编码最大长度
     * @return 校验失败返回错误信息，通过返回 null
     */
    private static String validateParam(String name, String number,
                                        String entityNumber, int maxNumberLength) {
        // 长度校验
        if (name.length() > MAX_NAME_LENGTH) {
            // The limit 50 is written into this message text, so changing MAX_NAME_LENGTH also
            // requires updating the message.
            return ResManager.loadKDString("名称长度不能超过50个字符",
                    "ReportApiParamValidator_0", "hrmp-hrptmc-mservice", new Object[0]);
        }
        // String.length counts UTF-16 units, so a character outside the Basic Multilingual Plane
        // counts as two toward the limit.
        if (number.length() > maxNumberLength) {
            // The %1s placeholder receives the entity's limit, for example "25" for reports.
            return String.format(ResManager.loadKDString("编码长度不能超过%1s个字符",
                    "ReportApiParamValidator_14", "hrmp-hrptmc-mservice", new Object[0]),
                    maxNumberLength);
        }

        // 名称唯一性校验
        QFilter nameFilter = new QFilter("name", "=", name);
        // The name is matched exactly across the whole entity, with no record excluded. When both
        // the name and the code are taken, only the name message is returned, because this check
        // comes first.
        boolean nameExists = QueryServiceHelper.exists(entityNumber, new QFilter[]{nameFilter});
        if (nameExists) {
            return ResManager.loadKDString("名称已存在，请使用其他名称",
                    "ReportApiParamValidator_2", "hrmp-hrptmc-mservice", new Object[0]);
        }

        // 编码唯一性校验
        QFilter numberFilter = new QFilter("number", "=", number);
        boolean numberExists = QueryServiceHelper.exists(entityNumber, new QFilter[]{numberFilter});
        if (numberExists) {
            return ResManager.loadKDString("编码已存在，请使用其他编码",
                    "ReportApiParamValidator_3", "hrmp-hrptmc-mservice", new Object[0]);
        }

        // Reaching this line means both lengths are within limits and neither value is already in
        // use.
        return null;
    }

    /**
     * 校验报表类型参数
     *
     * @param reportType 报表类型
     * @return 校验失败返回错误信息，通过返回 null
     */
    public static String validateReportType(String reportType) {
        // Null means the parameter was omitted and passes. The match is exact and case-sensitive,
        // so "Detail" is rejected.
        if (reportType != null && !"detail".equals(reportType) && !"summary".equals(reportType)) {
            return ResManager.loadKDString("reportType 仅支持 detail 或 summary",
                    "ReportApiParamValidator_4", "hrmp-hrptmc-mservice", new Object[0]);
        }
        return null;
    }

    /**
     * 校验发布状态参数
     *
     * @param publishStatus 发布状态 ("published" 或 "unpublished")
     * @return 校验失败返回错误信息，通过返回 null
     */
    public static String validatePublishStatus(String publishStatus) {
        // Null passes here too; the batch controller then treats a null status as "published".
        if (publishStatus != null && !"published".equals(publishStatus) && !"unpublished".equals(publishStatus)) {
            return ResManager.loadKDString("publishStatus 仅支持 published 或 unpublished",
                    "ReportApiParamValidator_15", "hrmp-hrptmc-mservice", new Object[0]);
        }
        return null;
    }

    /**
     * 校验实体是否存在
     *
     * @param entityNumber 实体编码
     * @return 校验失败返回错误信息，通过返回 null
     */
    public static String validateEntityExists(String entityNumber) {
        // A value made only of whitespace counts as missing.
        if (entityNumber == null || entityNumber.trim().isEmpty()) {
            return ResManager.loadKDString("entityNumber 为必填参数",
                    "ReportApiParamValidator_5", "hrmp-hrptmc-mservice", new Object[0]);
        }

        try {
            // A lookup that throws is treated the same as a null result: it is logged as a warning
            // and reported as a missing entity.
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
            if (entityType == null) {
                return ResManager.loadKDString("指定的实体不存在",
                        "ReportApiParamValidator_6", "hrmp-hrptmc-mservice", new Object[0]);
            }
            return null; // 校验通过
        } catch (Exception e) {
            log.warn("validateEntityExists failed for entityNumber={}: {}", entityNumber, e.getMessage(), e);
            return ResManager.loadKDString("指定的实体不存在",
                    "ReportApiParamValidator_6", "hrmp-hrptmc-mservice", new Object[0]);
        }
    }

    /**
     * 校验报表ID是否存在（业务数据校验）
     *
     * @param rptManageId 报表管理ID
     * @return 校验失败返回错误信息，通过返回 null
     */
    public static String validateReportExists(long rptManageId) {
        // Ids of zero or below are rejected without any database query.
        if (rptManageId <= 0) {
            return ResManager.loadKDString("rptManageId 无效",
                    "ReportApiParamValidator_7", "hrmp-hrptmc-mservice", new Object[0]);
        }

        QFilter idFilter = new QFilter("id", "=", rptManageId);
        boolean exists = QueryServiceHelper.exists("hrptmc_reportmanage", new QFilter[]{idFilter});
        if (!exists) {
            return ResManager.loadKDString("指定的报表不存在",
                    "ReportApiParamValidator_8", "hrmp-hrptmc-mservice", new Object[0]);
        }
        return null; // 校验通过
    }

    /**
     * 校验分析对象ID是否存在（业务数据校验）
     *
     * @param anObjId 分析对象ID
     * @return 校验失败返回错误信息，通过返回 null
     */
    public static String validateAnalysisObjectExists(long anObjId) {
        // Ids of zero or below are rejected before the exists query, the same as for reports.
        if (anObjId <= 0) {
            return ResManager.loadKDString("anObjId 无效",
                    "ReportApiParamValidator_10", "hrmp-hrptmc-mservice", new Object[0]);
        }

        QFilter filter = new QFilter("id", "=", anObjId);
        boolean exists = QueryServiceHelper.exists("hrptmc_analyseobject", new QFilter[]{filter});
        if (!exists) {
            return ResManager.loadKDString("指定的分析对象不存在",
                    "ReportApiParamValidator_11", "hrmp-hrptmc-mservice", new Object[0]);
        }
        return null; // 校验通过
    }

    /**
     * 批量校验分析对象ID是否存在
     *
     * @param anObjIds 分析对象ID列表
     * @return 校验失败返回错误信息，通过返回 null
     */
    public static String validateBatchAnalysisObjectExists(List<Long> anObjIds) {
        // Unlike validateBatchReportExists, an empty or null list is an error here.
        if (anObjIds == null || anObjIds.isEmpty()) {
            return ResManager.loadKDString("anObjIds 不能为空",
                    "ReportApiParamValidator_12", "hrmp-hrptmc-mservice", new Object[0]);
        }

        // One "in" query fetches all matching ids at once, instead of one query per id.
        QFilter idFilter = new QFilter("id", "in", anObjIds);
        DynamicObjectCollection existRecords = QueryServiceHelper.query(
                "hrptmc_analyseobject",
                "id",
                new QFilter[]{idFilter}
        );

        // Equal counts are a fast path. With duplicates, for example [5, 5, 7] where both ids
        // exist, the query returns only 2 rows, so the code falls through to the slower comparison
        // below.
        if (existRecords.size() == anObjIds.size()) {
            return null; // 全部存在，校验通过
        }

        // 找出不存在的ID
        Set<Long> existIds = new HashSet<>(existRecords.size());
        for (DynamicObject dy : existRecords) {
            existIds.add(dy.getLong("id"));
        }
        // Math.max keeps the initial capacity from going negative when duplicates make the query
        // return more rows than the list has distinct ids.
        List<Long> notFoundIds = new ArrayList<>(Math.max(0, anObjIds.size() - existRecords.size()));
        for (Long id : anObjIds) {
            if (!existIds.contains(id)) {
                notFoundIds.add(id);
            }
        }
        // 列表含重复ID时数量不一致，但全部存在
        if (notFoundIds.isEmpty()) {
            return null;
        }

        // The list's toString is appended, for example ": [8, 9]"; a missing id that appears twice
        // in the input is listed twice.
        return ResManager.loadKDString("以下分析对象ID不存在",
                "ReportApiParamValidator_13", "hrmp-hrptmc-mservice", new Object[0])
                + ": " + notFoundIds;
    }

    /**
     * 校验报表是否已发布
     *
     * @param rptManageId 报表ID
     * @return 校验失败返回错误信息，通过返回 null
     */
    public static String validateReportPublished(long rptManageId) {
        // The report counts as published when any one of these three status fields qualifies.
        String fields = "publishstatus,publishrptstatus,publishworkstatus";
        QFilter idFilter = new QFilter("id", "=", rptManageId);
        DynamicObjectCollection records = QueryServiceHelper.query(
                "hrptmc_reportmanage",
                fields,
                new QFilter[]{idFilter}
        );

        // A missing row passes, so the caller must check existence first.
        if (records.isEmpty()) {
            return null; // 报表不存在，由其他方法处理
        }

        DynamicObject dy = records.get(0);
        // A field counts only when it equals the literal "A"; a null field simply fails equals,
        // without an exception.
        boolean published = "A".equals(dy.getString("publishstatus"))
                || "A".equals(dy.getString("publishrptstatus"))
                || "A".equals(dy.getString("publishworkstatus"));

        if (!published) {
            return ResManager.loadKDString("该报表未发布，仅允许查询已发布报表",
                    "ReportApiParamValidator_21", "hrmp-hrptmc-mservice", new Object[0]);
        }
        return null;
    }

    /**
     * 批量校验报表ID是否存在
     *
     * @param rptManageIds 报表ID列表
     * @return 校验失败返回错误信息，通过返回 null
     */
    public static String validateBatchReportExists(List<Long> rptManageIds) {
        // An empty list passes here; the batch controller calls this method only with a non-empty
        // list.
        if (rptManageIds == null || rptManageIds.isEmpty()) {
            return null; // 空列表直接通过
        }

        QFilter idFilter = new QFilter("id", "in", rptManageIds);
        DynamicObjectCollection existRecords = QueryServiceHelper.query(
                "hrptmc_reportmanage",
                "id",
                new QFilter[]{idFilter}
        );

        // For example, ids [3, 3] where report 3 exists give one row, so the counts differ and the
        // set comparison below decides.
        if (existRecords.size() == rptManageIds.size()) {
            return null; // 全部存在，校验通过
        }

        // 找出不存在的ID
        Set<Long> existIds = new HashSet<>(existRecords.size());
        for (DynamicObject dy : existRecords) {
            existIds.add(dy.getLong("id"));
        }
        // The capacity is clamped the same way as in the analysis-object batch check.
        List<Long> notFoundIds = new ArrayList<>(Math.max(0, rptManageIds.size() - existRecords.size()));
        for (Long id : rptManageIds) {
            if (!existIds.contains(id)) {
                notFoundIds.add(id);
            }
        }
        // 列表含重复ID时数量不一致，但全部存在
        if (notFoundIds.isEmpty()) {
            return null;
        }

        // Only ids with no row are listed, in input order, after the localized prefix.
        return ResManager.loadKDString("以下报表ID不存在",
                "ReportApiParamValidator_9", "hrmp-hrptmc-mservice", new Object[0])
                + ": " + notFoundIds;
    }
}
