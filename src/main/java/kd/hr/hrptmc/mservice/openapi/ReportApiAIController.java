/*
 * Exposes HR report and analysis-object operations as POST endpoints under /openapi, each taking a
 * loose request map. Every endpoint follows the same path: log the input, pull and cast the fields
 * it needs, and run ReportApiParamValidator checks. A validator's non-null message goes back as a
 * PARAM_ERROR failure; otherwise the endpoint calls one of the service objects and wraps its
 * result with CustomApiResult.success. Validation always runs before the service call, so services
 * only receive input that passed these checks. Any exception escaping those steps is caught in the
 * endpoint and returned as a SYSTEM_ERROR failure.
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
 * HR报表AI服务
 * <p>
 * 提供报表列表查询、创建、实体列表查询、实体字段查询、分析对象创建/查询等服务，
 * 支持通过AI+OpenAPI方式完成报表和分析对象的创建及查询。
 * </p>
 */
@ApiController(value = "hrptmcReportAI", desc = "HR报表AI服务")
@ApiMapping("/openapi")
public class ReportApiAIController {

    private static final Log log = LogFactory.getLog(ReportApiAIController.class);

    /**
     * PARAM_ERROR marks input rejected by the checks, and SYSTEM_ERROR marks any exception caught
     * by an endpoint.
     */
    private static final String ERROR_CODE_PARAM_ERROR = "PARAM_ERROR";
    private static final String ERROR_CODE_SYSTEM_ERROR = "SYSTEM_ERROR";

    /**
     * Each service object is created once per controller instance and shared by every request that
     * instance handles. None of them is reconfigured here.
     */
    private final ReportListQueryService reportListQueryService = new ReportListQueryService();
    private final EntityFieldQueryService entityFieldQueryService = new EntityFieldQueryService();
    private final AnalysisObjectQueryService analysisObjectQueryService = new AnalysisObjectQueryService();
    private final AnalysisObjectCreator analysisObjectCreator = new AnalysisObjectCreator();
    private final ReportCreator reportCreator = new ReportCreator();

    /**
     * 获取所有报表列表
     *
     * @param requestMap 请求参数，可选：
     *                   <ul>
     *                   <li>reportType - 报表类型筛选（detail/summary）</li>
     *                   <li>publishStatus - 发布状态筛选（published/unpublished）</li>
     *                   <li>isSysPreset - 系统预置筛选（true/false）</li>
     *                   </ul>
     * @return 报表列表 {@code List<Map>}
     */
    @ApiPostMapping(value = "/getReports", desc = "获取所有报表列表")
    public CustomApiResult<List<Map<String, Object>>> getReports(
            @ApiParam("requestMap 请求参数，可选 reportType: 'detail'/'summary', publishStatus: 'published'/'unpublished', isSysPreset: 'true'/'false'")
            Map<String, Object> requestMap) {

        log.info("====== [getReports] input requestMap={}", requestMap);

        try {
            // Each value is cast to String. A non-text value, such as a JSON boolean for
            // isSysPreset, throws ClassCastException, which the catch below turns into
            // SYSTEM_ERROR rather than PARAM_ERROR. A missing map or key gives null.
            String reportType = requestMap != null ? (String) requestMap.get("reportType") : null;
            String publishStatus = requestMap != null ? (String) requestMap.get("publishStatus") : null;
            String isSysPreset = requestMap != null ? (String) requestMap.get("isSysPreset") : null;

            // 枚举参数校验
            String validateMsg = ReportApiParamValidator.validateReportType(reportType);
            // The validator's message is returned as the failure text. Checking stops at the first
            // failure, so a bad reportType is reported even when publishStatus is also bad.
            if (validateMsg != null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, validateMsg);
            }
            String publishValidateMsg = ReportApiParamValidator.validatePublishStatus(publishStatus);
            if (publishValidateMsg != null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, publishValidateMsg);
            }

            // isSysPreset is not checked here and is forwarded as raw text or null.
            List<Map<String, Object>> result = reportListQueryService.queryReports(reportType, publishStatus, isSysPreset);

            log.info("====== [getReports] output resultCount={}", result.size());
            return CustomApiResult.success(result);

        } catch (Exception e) {
            // The log gets the full exception with its stack trace. The caller only gets class
            // name, message and first frame, e.g. "NullPointerException: null at ..." when the
            // message is null.
            log.error("====== [getReports] exception: {}: {}", e.getClass().getSimpleName(), e.getMessage(), e);
            String errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
            // The first frame is appended only when a non-empty stack trace exists, so an empty
            // trace still gives "Class: message".
            if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                errMsg += " at " + e.getStackTrace()[0].toString();
            }
            return CustomApiResult.fail(ERROR_CODE_SYSTEM_ERROR, errMsg);
        }
    }

    /**
     * 获取HR领域所有实体列表
     * <p>
     * 查询 bos_entityobject 表，返回指定前缀的实体列表。
     * </p>
     *
     * @param requestMap 请求参数，可选：
     *                   <ul>
     *                   <li>entityNumberPrefix - 实体编码前缀模糊查询，可选</li>
     *                   </ul>
     * @return 实体列表 {@code List<Map>}，每项包含 entityNumber 和 entityName
     */
    @ApiPostMapping(value = "/getEntities", desc = "获取HR领域所有实体列表")
    public CustomApiResult<List<Map<String, Object>>> getEntities(
            @ApiParam("requestMap 请求参数，可选 entityNumberPrefix: 实体编码前缀模糊查询")
            Map<String, Object> requestMap) {

        log.info("====== [getEntities] input requestMap={}", requestMap);

        try {
            String entityNumberPrefix = null;
            // A number becomes its decimal text.
            if (requestMap != null && requestMap.get("entityNumberPrefix") != null) {
                entityNumberPrefix = String.valueOf(requestMap.get("entityNumberPrefix"));
            }
            // A null prefix lists every entity of the HR apps.
            List<Map<String, Object>> result = entityFieldQueryService.queryEntities(entityNumberPrefix);

            log.info("====== [getEntities] output resultCount={}", result.size());
            return CustomApiResult.success(result);

        } catch (Exception e) {
            log.error("====== [getEntities] exception: {}: {}", e.getClass().getSimpleName(), e.getMessage(), e);
            String errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
            if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                errMsg += " at " + e.getStackTrace()[0].toString();
            }
            return CustomApiResult.fail(ERROR_CODE_SYSTEM_ERROR, errMsg);
        }
    }

    /**
     * 获取实体字段列表
     * <p>
     * 复用 SelectEntityFieldUtil 获取字段树，扁平化后返回字段列表，含控制类型。
     * </p>
     *
     * @param requestMap { entityNumber: string, isMainEntity?: boolean }
     * @return 字段列表 {@code List<Map>}
     */
    @ApiPostMapping(value = "/getEntityFields", desc = "获取实体字段列表")
    public CustomApiResult<List<Map<String, Object>>> getEntityFields(
            @ApiParam("requestMap 参数: {entityNumber: 实体编码, isMainEntity: 是否主实体}")
            Map<String, Object> requestMap) {

        log.info("====== [getEntityFields] input requestMap={}", requestMap);

        try {
            // A missing map is rejected here, unlike in getReports and getEntities, because
            // entityNumber is required.
            if (requestMap == null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR,
                        ResManager.loadKDString("请求参数不能为空", "ReportApiAIController_7", "hrmp-hrptmc-mservice"));
            }

            // A non-string entityNumber throws ClassCastException and ends as SYSTEM_ERROR.
            String entityNumber = (String) requestMap.get("entityNumber");
            // trim rejects values made only of spaces such as "  ". The untrimmed original is what
            // gets validated and queried afterwards.
            if (entityNumber == null || entityNumber.trim().isEmpty()) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR,
                        ResManager.loadKDString("entityNumber 为必填参数", "ReportApiAIController_0", "hrmp-hrptmc-mservice"));
            }

            // 校验实体编码是否存在
            String validateMsg = ReportApiParamValidator.validateEntityExists(entityNumber);
            // The existence check runs before any field tree is built, so an unknown entity never
            // reaches the query service.
            if (validateMsg != null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, validateMsg);
            }

            // isMainEntity 默认 true
            boolean isMainEntity = !Boolean.FALSE.equals(requestMap.get("isMainEntity"));

            // Only a real Boolean false switches isMainEntity off. A missing key, null, or the
            // string "false" all leave it true.
            List<Map<String, Object>> result = entityFieldQueryService.queryEntityFields(entityNumber, isMainEntity);

            log.info("====== [getEntityFields] output fieldCount={}", result.size());
            return CustomApiResult.success(result);

        } catch (Exception e) {
            log.error("====== [getEntityFields] exception: {}: {}", e.getClass().getSimpleName(), e.getMessage(), e);
            String errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
            if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                errMsg += " at " + e.getStackTrace()[0].toString();
            }
            return CustomApiResult.fail(ERROR_CODE_SYSTEM_ERROR, errMsg);
        }
    }

    /**
     * 创建分析对象
     * <p>
     * 接收 AI 简化参数，创建分析对象。
     * </p>
     *
     * @param requestMap AI简化参数
     * @return 包含 anObjId 的结果
     */
    @ApiPostMapping(value = "/createAnalysisObject", desc = "创建分析对象")
    public CustomApiResult<Map<String, Object>> createAnalysisObject(
            @ApiParam("requestMap AI简化参数") Map<String, Object> requestMap) {

        // Only the key set is logged, not the values, here and in createReport.
        log.info("====== [createAnalysisObject] input requestMap keys={}", requestMap != null ? requestMap.keySet() : "null");

        try {
            if (requestMap == null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR,
                        ResManager.loadKDString("请求参数不能为空", "ReportApiAIController_7", "hrmp-hrptmc-mservice"));
            }

            // Non-string values throw ClassCastException and end as SYSTEM_ERROR.
            String name = (String) requestMap.get("name");
            String number = (String) requestMap.get("number");
            String mainEntity = (String) requestMap.get("mainEntity");

            // Only presence is checked here; empty strings pass on to the validators below.
            if (name == null || number == null || mainEntity == null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR,
                        ResManager.loadKDString("name, number, mainEntity 为必填参数", "ReportApiAIController_1", "hrmp-hrptmc-mservice"));
            }

            // 参数校验：名称/编码
            String validateMsg = ReportApiParamValidator.validateAnalysisObjectParam(name, number);
            // Name and number are checked before mainEntity exists, so a bad name is reported
            // first even when the entity is also unknown.
            if (validateMsg != null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, validateMsg);
            }

            // 校验主实体是否存在
            String entityValidateMsg = ReportApiParamValidator.validateEntityExists(mainEntity);
            if (entityValidateMsg != null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, entityValidateMsg);
            }

            // The whole request map goes to the creator, including keys not checked above. anObjId
            // is read from the result only for logging, so a missing key logs null.
            Map<String, Object> result = analysisObjectCreator.createFromSimplifiedParams(requestMap);

            log.info("====== [createAnalysisObject] output anObjId={}", result.get("anObjId"));
            return CustomApiResult.success(result);

        } catch (Exception e) {
            log.error("====== [createAnalysisObject] exception: {}: {}", e.getClass().getSimpleName(), e.getMessage(), e);
            String errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
            if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                errMsg += " at " + e.getStackTrace()[0].toString();
            }
            return CustomApiResult.fail(ERROR_CODE_SYSTEM_ERROR, errMsg);
        }
    }

    /**
     * 创建报表
     * <p>
     * 接收报表定义数据，创建报表。
     * </p>
     *
     * @param requestMap 报表定义参数
     * @return 包含 rptManageId 和 workRptId 的结果
     */
    @ApiPostMapping(value = "/createReport", desc = "创建报表")
    public CustomApiResult<Map<String, Object>> createReport(
            @ApiParam("requestMap 报表定义参数") Map<String, Object> requestMap) {

        log.info("====== [createReport] input requestMap keys={}", requestMap != null ? requestMap.keySet() : "null");

        try {
            if (requestMap == null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR,
                        ResManager.loadKDString("请求参数不能为空", "ReportApiAIController_7", "hrmp-hrptmc-mservice"));
            }

            String name = (String) requestMap.get("name");
            String number = (String) requestMap.get("number");
            Object anObjIdObj = requestMap.get("anObjId");

            // anObjId is only checked for presence here. Converting it is left to
            // ReportApiUtils.toLong just below.
            if (name == null || number == null || anObjIdObj == null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR,
                        ResManager.loadKDString("name, number, anObjId 为必填参数", "ReportApiAIController_2", "hrmp-hrptmc-mservice"));
            }

            // 参数校验：名称/编码
            String validateMsg = ReportApiParamValidator.validateReportParam(name, number);
            if (validateMsg != null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, validateMsg);
            }

            // 校验分析对象是否存在
            long anObjId = ReportApiUtils.toLong(anObjIdObj);
            // Existence is checked with the converted id before the creator runs, so a report is
            // never created for an id that fails this check.
            String anObjValidateMsg = ReportApiParamValidator.validateAnalysisObjectExists(anObjId);
            if (anObjValidateMsg != null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, anObjValidateMsg);
            }

            // The whole map is handed over. rptManageId and workRptId are read only for the log
            // and show as null if absent.
            Map<String, Object> result = reportCreator.create(requestMap);

            log.info("====== [createReport] output rptManageId={}, workRptId={}", result.get("rptManageId"), result.get("workRptId"));
            return CustomApiResult.success(result);

        } catch (Exception e) {
            log.error("====== [createReport] exception: {}: {}", e.getClass().getSimpleName(), e.getMessage(), e);
            String errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
            if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                errMsg += " at " + e.getStackTrace()[0].toString();
            }
            return CustomApiResult.fail(ERROR_CODE_SYSTEM_ERROR, errMsg);
        }
    }

    /**
     * 查询分析对象实体关联关系
     * <p>
     * 根据分析对象ID，查询其实体关联关系。
     * </p>
     *
     * @param requestMap { anObjId: number }
     * @return 关联关系信息
     */
    @ApiPostMapping(value = "/getAnalysisObjectRelations", desc = "查询分析对象实体关联关系")
    public CustomApiResult<Map<String, Object>> getAnalysisObjectRelations(
            @ApiParam("requestMap") Map<String, Object> requestMap) {

        log.info("====== [getAnalysisObjectRelations] input requestMap={}", requestMap);

        try {
            // A null map is handled the same as a missing anObjId.
            Object anObjIdObj = requestMap != null ? requestMap.get("anObjId") : null;
            if (anObjIdObj == null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR,
                        ResManager.loadKDString("anObjId 为必填参数", "ReportApiAIController_3", "hrmp-hrptmc-mservice"));
            }

            long anObjId;
            try {
                // The id is parsed from its text form. An Integer 12 or the string "12" gives 12,
                // while a Double 12.0 becomes "12.0" and is rejected as not a valid number. Only
                // NumberFormatException is caught here; anything else reaches the outer catch.
                anObjId = Long.parseLong(String.valueOf(anObjIdObj));
            } catch (NumberFormatException e) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR,
                        ResManager.loadKDString("anObjId 必须为有效数字", "ReportApiAIController_4", "hrmp-hrptmc-mservice"));
            }

            // 校验分析对象是否存在
            String validateMsg = ReportApiParamValidator.validateAnalysisObjectExists(anObjId);
            if (validateMsg != null) {
                return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, validateMsg);
            }

            // Runs only for an id that passed both the number check and the existence check.
            Map<String, Object> result = analysisObjectQueryService.queryRelations(anObjId);

            log.info("====== [getAnalysisObjectRelations] output complete");
            return CustomApiResult.success(result);

        } catch (Exception e) {
            log.error("====== [getAnalysisObjectRelations] exception: {}: {}", e.getClass().getSimpleName(), e.getMessage(), e);
            String errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
            if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                errMsg += " at " + e.getStackTrace()[0].toString();
            }
            return CustomApiResult.fail(ERROR_CODE_SYSTEM_ERROR, errMsg);
        }
    }

    /**
     * 批量查询分析对象实体关联关系
     * <p>
     * 返回指定或所有分析对象的实体关联关系。
     * </p>
     *
     * @param requestMap 可选参数：
     *                   <ul>
     *                   <li>anObjIds - 指定ID列表，不传则返回所有</li>
     *                   </ul>
     * @return 关联关系列表
     */
    @ApiPostMapping(value = "/getBatchAnalysisObjectRelations", desc = "批量查询分析对象实体关联关系")
    public CustomApiResult<List<Map<String, Object>>> getBatchAnalysisObjectRelations(
            @ApiParam("requestMap") Map<String, Object> requestMap) {

        log.info("====== [getBatchAnalysisObjectRelations] input requestMap={}", requestMap);

        try {
            // 可选：指定分析对象ID列表，不传则查询所有
            List<?> anObjIdRawList = requestMap != null ? (List<?>) requestMap.get("anObjIds") : null;

            List<Long> anObjIds;
            // An absent key, a null value and an empty list all take the else branch and query
            // every analysis object.
            if (anObjIdRawList != null && !anObjIdRawList.isEmpty()) {
                // 校验ID格式
                anObjIds = new ArrayList<>(anObjIdRawList.size());
                for (Object idObj : anObjIdRawList) {
                    // The loop stops at the first element whose converted id is zero or negative.
                    // The raw element is appended to the message, e.g. "...: -3".
                    long id = ReportApiUtils.toLong(idObj);
                    if (id <= 0) {
                        return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR,
                                ResManager.loadKDString("anObjIds 中包含无效ID", "ReportApiAIController_6", "hrmp-hrptmc-mservice") + ": " + idObj);
                    }
                    // Duplicates are kept, and the ids stay in request order.
                    anObjIds.add(id);
                }
                // 校验ID存在
                String validateMsg = ReportApiParamValidator.validateBatchAnalysisObjectExists(anObjIds);
                // Existence is checked for the whole list only after every id passed the format
                // check, so a format error is reported before a missing object.
                if (validateMsg != null) {
                    return CustomApiResult.fail(ERROR_CODE_PARAM_ERROR, validateMsg);
                }
            } else {
                // Ids loaded here skip the format and existence checks, since they come from the
                // query service itself.
                anObjIds = analysisObjectQueryService.queryAllAnObjIds();
            }

            // Both branches end in this single batched call.
            List<Map<String, Object>> resultList = analysisObjectQueryService.queryBatchRelations(anObjIds);

            log.info("====== [getBatchAnalysisObjectRelations] output resultCount={}", resultList.size());
            return CustomApiResult.success(resultList);

        } catch (Exception e) {
            log.error("====== [getBatchAnalysisObjectRelations] exception: {}: {}", e.getClass().getSimpleName(), e.getMessage(), e);
            String errMsg = e.getClass().getSimpleName() + ": " + e.getMessage();
            if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                errMsg += " at " + e.getStackTrace()[0].toString();
            }
            return CustomApiResult.fail(ERROR_CODE_SYSTEM_ERROR, errMsg);
        }
    }
}
