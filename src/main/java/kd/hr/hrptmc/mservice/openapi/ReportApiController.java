/*
 * Serves four POST endpoints under /openapi that read report ids from a loosely typed request map,
 * check them with ReportApiParamValidator, and only then hand the work to one shared
 * ReportDataQueryService. A validator returns null when the input passes and a message when it
 * fails, and any message becomes a PARAM_ERROR result. Any exception becomes a SYSTEM_ERROR whose
 * text holds the exception class, its message and its first stack frame. Only getBatchReportConfig
 * accepts a null map, and only getReportData adds a publish check after the existence check.
 */
package kd.hr.hrptmc.mservice.openapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * <p>HR报表服务</p>
 * <p>对外提供 HR 报表相关查询能力：报表配置信息、报表数据等。</p>
 */
@ApiController(value = "hrptmcReport", desc = "HR报表服务")
@ApiMapping(value = "/openapi")
public class ReportApiController {

    /**
     * Used only for the input, output and exception traces written by the four endpoints.
     */
    private static final Log log = LogFactory.getLog(ReportApiController.class);

    /** 错误码：参数错误 */
    private static final String ERROR_CODE_PARAM_ERROR = "PARAM_ERROR";
    /** 错误码：系统错误 */
    private static final String ERROR_CODE_SYSTEM_ERROR = "SYSTEM_ERROR";


    /**
     * All four endpoints delegate to this one instance, which is created together with the
     * controller.
     */
    private final ReportDataQueryService reportDataQueryService = new ReportDataQueryService();

    /**
     * 1. 获取报表配置信息
     *
     * @param requestMap 请求参数 { "rptManageId":String/Long, "workRptId":String/Long(可选) }
     * @return 报表配置信息
     */
    @ApiPostMapping(value = "/getReportConfig", desc = "获取报表配置信息")
    public CustomApiResult<Map<String, Object>> getReportConfig(
            @ApiParam("requestMap 请求参数: {rptManageId: 报表管理ID, workRptId: 工作报表ID(可选)}") Map<String, Object> requestMap) {
        // The whole request map is logged before any checks run, so requests that are later
        // rejected are also recorded.
        log.info("====== [getReportConfig] input requestMap={}", requestMap);
        try {
            // A null map is rejected here, before the first get call, so it produces a PARAM_ERROR
            // and not the generic SYSTEM_ERROR from the catch block.
            if (requestMap == null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR,
                        ResManager.loadKDString("请求参数不能为空，需要提供 rptManageId",
                                "ReportApiController_0", "hrmp-hrptmc-mservice", new Object[0]));
            }

            // Whatever toLong returns, validateReportExists rejects any value of zero or below
            // before it queries the database.
            long rptManageId = ReportApiUtils.toLong(requestMap.get("rptManageId"));
            // An absent workRptId key gives 0, which goes to the service unchanged; a key that is
            // present but null still goes through toLong.
            long workRptId = requestMap.containsKey("workRptId")
                    ? ReportApiUtils.toLong(requestMap.get("workRptId")) : 0;

            // 参数校验：验证报表是否存在
            String validateMsg = ReportApiParamValidator.validateReportExists(rptManageId);
            // The validator's localized text is returned unchanged as the error message.
            if (validateMsg != null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, validateMsg);
            }

            // The service builds its own CustomApiResult, so its failures pass through without
            // being wrapped; the branch below only chooses the log level.
            CustomApiResult<Map<String, Object>> result = reportDataQueryService.queryReportConfig(rptManageId, workRptId);
            if (result.isStatus()) {
                // Only the key set of the data map is logged, never its values.
                log.info("====== [getReportConfig] output(success) keys={}", result.getData().keySet());
            } else {
                log.warn("====== [getReportConfig] output(fail) errorCode={}, message={}",
                        result.getErrorCode(), result.getMessage());
            }
            return result;
        } catch (Exception e) {
            log.error("====== [getReportConfig] exception: {}: {}", e.getClass().getSimpleName(), e.getMessage(), e);
            // For example, an IllegalStateException with message "x" thrown at
            // Foo.bar(Foo.java:10) gives "IllegalStateException: x at Foo.bar(Foo.java:10)"; when
            // the message is null the text reads "...: null".
            String errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
            // The length guard is needed because the stack trace can be empty, and indexing
            // element 0 would then throw inside the catch block.
            if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                errMsg += " at " + e.getStackTrace()[0].toString();
            }
            return CustomApiResult.fail(ERROR_CODE_SYSTEM_ERROR, errMsg);
        }
    }

    /**
     * 2. 批量获取报表配置信息
     *
     * @param requestMap 请求参数 { "rptManageIds": [String/Long, ...], "publishStatus": "published"/"unpublished" }
     *                   不传 rptManageIds 则按 publishStatus 查询，默认查已发布报表
     * @return 每个报表的配置信息列表
     */
    @ApiPostMapping(value = "/getBatchReportConfig", desc = "批量获取报表配置信息")
    public CustomApiResult<List<Map<String, Object>>> getBatchReportConfig(
            @ApiParam("requestMap 请求参数: {rptManageIds: [报表管理ID, ...], publishStatus: 'published'/'unpublished'}，不传rptManageIds则默认查已发布报表") Map<String, Object> requestMap) {
        log.info("====== [getBatchReportConfig] input requestMap={}", requestMap);
        try {
            // A null map is tolerated here, unlike the other endpoints. A publishStatus that is
            // not a String fails this cast, and the catch block turns that into SYSTEM_ERROR.
            String publishStatus = requestMap != null ? (String) requestMap.get("publishStatus") : null;
            // The status is checked even when ids are supplied, although in that case it is not
            // used for the query.
            String publishValidateMsg = ReportApiParamValidator.validatePublishStatus(publishStatus);
            if (publishValidateMsg != null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, publishValidateMsg);
            }
            List<Long> rptManageIds = null;
            Object idsObj = requestMap != null ? requestMap.get("rptManageIds") : null;
            // Only a non-empty List takes the id path. A missing key, an empty list or a value of
            // any other type falls through to the query by publish status.
            if (idsObj instanceof List && !((List<?>) idsObj).isEmpty()) {
                List<?> idsList = (List<?>) idsObj;
                rptManageIds = new ArrayList<>(idsList.size());
                for (Object idObj : idsList) {
                    // Elements are converted one at a time and duplicates are kept;
                    // validateBatchReportExists accepts lists with duplicates.
                    rptManageIds.add(ReportApiUtils.toLong(idObj));
                }
                // 参数校验：批量验证报表是否存在
                String validateMsg = ReportApiParamValidator.validateBatchReportExists(rptManageIds);
                if (validateMsg != null) {
                    return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, validateMsg);
                }
            }

            // 不传 rptManageIds 则按发布状态查询，默认查已发布的报表
            if (rptManageIds == null) {
                // When publishStatus is omitted, published reports are returned by default.
                String effectivePublishStatus = publishStatus != null ? publishStatus : "published";
                // The service's result is returned directly, so this branch writes no output log.
                return reportDataQueryService.queryBatchReportConfigByPublishStatus(effectivePublishStatus);
            }

            // This service call returns a bare list, so the success wrapper is built here rather
            // than by the service.
            List<Map<String, Object>> resultList = reportDataQueryService.queryBatchReportConfig(rptManageIds);
            log.info("====== [getBatchReportConfig] output: total={}", resultList.size());
            return CustomApiResult.success(resultList);
        } catch (Exception e) {
            log.error("====== [getBatchReportConfig] exception: {}: {}", e.getClass().getSimpleName(), e.getMessage(), e);
            String errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
            if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                errMsg += " at " + e.getStackTrace()[0].toString();
            }
            return CustomApiResult.fail(ERROR_CODE_SYSTEM_ERROR, errMsg);
        }
    }

    /**
     * 3. 查询工作台报表数据（仅限已发布报表）
     *
     * @param requestMap 查询请求参数，包含 rptManageId 等
     * @return 报表数据结果
     */
    @ApiPostMapping(value = "/getReportData", desc = "查询工作台报表数据")
    public CustomApiResult<Map<String, Object>> getReportData(
            @ApiParam("requestMap 查询请求参数") Map<String, Object> requestMap) {
        log.info("====== [getReportData] input requestMap={}", requestMap);
        try {
            if (requestMap == null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR,
                        ResManager.loadKDString("请求参数不能为空，需要提供 rptManageId",
                                "ReportApiController_0", "hrmp-hrptmc-mservice", new Object[0]));
            }

            // 参数校验：验证报表是否存在
            long rptManageIdForValidation = ReportApiUtils.toLong(requestMap.get("rptManageId"));
            String validateMsg = ReportApiParamValidator.validateReportExists(rptManageIdForValidation);
            if (validateMsg != null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, validateMsg);
            }

            // This must stay after the existence check, because validateReportPublished lets a
            // report with no row pass.
            String publishValidateMsg = ReportApiParamValidator.validateReportPublished(rptManageIdForValidation);
            if (publishValidateMsg != null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, publishValidateMsg);
            }

            // The whole request map is forwarded, not only the validated id.
            CustomApiResult<Map<String, Object>> result = reportDataQueryService.queryReportData(requestMap);
            if (result.isStatus()) {
                log.info("====== [getReportData] output(success) keys={}", result.getData().keySet());
            } else {
                log.warn("====== [getReportData] output(fail) errorCode={}, message={}",
                        result.getErrorCode(), result.getMessage());
            }
            return result;
        } catch (Exception e) {
            log.error("====== [getReportData] exception: {}: {}", e.getClass().getSimpleName(), e.getMessage(), e);
            String errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
            if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                errMsg += " at " + e.getStackTrace()[0].toString();
            }
            return CustomApiResult.fail(ERROR_CODE_SYSTEM_ERROR, errMsg);
        }
    }

    /**
     * 4. 查询报表数据总数
     *
     * @param requestMap 查询请求参数，包含 rptManageId 等
     * @return 总数信息
     */
    @ApiPostMapping(value = "/getReportCount", desc = "查询报表数据总数")
    public CustomApiResult<Map<String, Object>> getReportCount(
            @ApiParam("requestMap 查询请求参数") Map<String, Object> requestMap) {
        log.info("====== [getReportCount] input requestMap={}", requestMap);
        try {
            if (requestMap == null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR,
                        ResManager.loadKDString("请求参数不能为空，需要提供 rptManageId",
                                "ReportApiController_0", "hrmp-hrptmc-mservice", new Object[0]));
            }

            // 参数校验：验证报表是否存在
            long rptManageId = ReportApiUtils.toLong(requestMap.get("rptManageId"));
            String validateMsg = ReportApiParamValidator.validateReportExists(rptManageId);
            if (validateMsg != null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, validateMsg);
            }

            // Unlike getReportData, this endpoint checks only that the report exists and does not
            // check whether it is published.
            CustomApiResult<Map<String, Object>> result = reportDataQueryService.queryReportCount(requestMap);
            if (result.isStatus()) {
                // Only the "count" entry of the data map is logged.
                log.info("====== [getReportCount] output(success) count={}", result.getData().get("count"));
            } else {
                log.warn("====== [getReportCount] output(fail) errorCode={}, message={}",
                        result.getErrorCode(), result.getMessage());
            }
            return result;
        } catch (Exception e) {
            log.error("====== [getReportCount] exception: {}: {}", e.getClass().getSimpleName(), e.getMessage(), e);
            String errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
            if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                errMsg += " at " + e.getStackTrace()[0].toString();
            }
            return CustomApiResult.fail(ERROR_CODE_SYSTEM_ERROR, errMsg);
        }
    }
}
