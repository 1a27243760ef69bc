/*
 * Serves workbench queries for reports: configuration for one report or for a batch, report data,
 * report counts, and group-field enum values. Each call creates a new WorkBenchService or uses the
 * AnObjGroupFieldService instance. Exceptions are turned into a result object with success false,
 * an error code and a message, so callers check the result instead of catching. Only some methods
 * handle non-business exceptions; the others let them propagate.
 */
package kd.hr.hrptmc.mservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.workbench.model.GroupFieldEnumInfo;
import kd.hr.hbp.common.workbench.model.GroupFieldEnumResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchCfgResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchCountResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.formplugin.web.workbench.service.WorkBenchService;
import kd.hr.hrptmc.mservice.api.IHRPTMCWorkBenchService;

/**
 * HR报表工作台服务实现
 */
public class HRPTMCWorkBenchService implements IHRPTMCWorkBenchService {

    /**
     * Shared by all methods to log failures and batch progress.
     */
    private static final Log log = LogFactory.getLog(HRPTMCWorkBenchService.class);

    @Override
    public WorkBenchCfgResultInfo getWorkBenchConfigInfo(long rptManageId, long workRptId) {
        WorkBenchCfgResultInfo workBenchCfgResultInfo = new WorkBenchCfgResultInfo();
        // A business exception keeps its own error code. Any other exception gets the code
        // SYSTEM_ERROR and a message built from the exception's class name and text.
        try {
            WorkBenchService workBenchService = new WorkBenchService();
            workBenchCfgResultInfo.setData(workBenchService.getWorkBenchConfigInfo(rptManageId, workRptId));
        } catch (KDBizException e) {
            log.error("getWorkBenchConfigInfo error:", e);
            workBenchCfgResultInfo.setSuccess(false);
            workBenchCfgResultInfo.setErrorCode(e.getErrorCode().getCode());
            workBenchCfgResultInfo.setMessage(e.getMessage());
        } catch (Exception e) {
            log.error("getWorkBenchConfigInfo error:", e);
            workBenchCfgResultInfo.setSuccess(false);
            workBenchCfgResultInfo.setErrorCode("SYSTEM_ERROR");
            workBenchCfgResultInfo.setMessage(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return workBenchCfgResultInfo;
    }

    @Override
    public WorkBenchDataResultInfo getReportInfo(WorkBenchQueryInfo workBenchQueryInfo) {
        WorkBenchDataResultInfo resultInfo = new WorkBenchDataResultInfo();
        // Handles errors the same way as the configuration lookup. On failure, the data is left
        // unset.
        try {
            WorkBenchService workBenchService = new WorkBenchService();
            resultInfo.setData(workBenchService.getReportInfo(workBenchQueryInfo));
        } catch (KDBizException e) {
            log.error("getReportInfo error:", e);
            resultInfo.setSuccess(false);
            resultInfo.setErrorCode(e.getErrorCode().getCode());
            resultInfo.setMessage(e.getMessage());
        } catch (Exception e) {
            log.error("getReportInfo error:", e);
            resultInfo.setSuccess(false);
            resultInfo.setErrorCode("SYSTEM_ERROR");
            resultInfo.setMessage(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return resultInfo;
    }

    @Override
    public WorkBenchCountResultInfo getReportCount(WorkBenchQueryInfo workBenchQueryInfo) {
        WorkBenchCountResultInfo workBenchCountResultInfo = new WorkBenchCountResultInfo();
        // Only business exceptions are caught here; any other exception reaches the caller.
        try {
            WorkBenchService workBenchService = new WorkBenchService();
            workBenchCountResultInfo.setCount(workBenchService.getReportCount(workBenchQueryInfo));
        } catch (KDBizException e) {
            log.error("getReportCount error:", e);
            workBenchCountResultInfo.setSuccess(false);
            workBenchCountResultInfo.setErrorCode(e.getErrorCode().getCode());
            workBenchCountResultInfo.setMessage(e.getMessage());
        }
        return workBenchCountResultInfo;
    }

    @Override
    public Map<Long, WorkBenchCfgResultInfo> getBatchReportConfig(List<Long> rptManageIds) {
        // A null list fails at this first line.
        log.info("getBatchReportConfig start, rptManageIds size={}", rptManageIds.size());
        // A LinkedHashMap keeps the results in the order of the input ids. A duplicate id keeps
        // its first position but holds the later result.
        Map<Long, WorkBenchCfgResultInfo> resultMap = new LinkedHashMap<>(rptManageIds.size());

        for (Long rptManageId : rptManageIds) {
            try {
                // 每个报表单独调用 getWorkBenchConfigInfo，workRptId 传 0
                WorkBenchCfgResultInfo cfgResult = getWorkBenchConfigInfo(rptManageId, 0L);
                resultMap.put(rptManageId, cfgResult);
            } catch (Exception e) {
                log.warn("getBatchReportConfig single report failed, rptManageId={}", rptManageId, e);
                WorkBenchCfgResultInfo failResult = new WorkBenchCfgResultInfo();
                failResult.setSuccess(false);
                failResult.setErrorCode("SYSTEM_ERROR");
                failResult.setMessage(e.getClass().getSimpleName() + ": " + e.getMessage());
                resultMap.put(rptManageId, failResult);
            }
        }

        // The success count is taken only for the closing log. For example, 3 ids with one failure
        // logs total=3, successCount=2.
        long successCount = resultMap.values().stream().filter(WorkBenchCfgResultInfo::isSuccess).count();
        log.info("getBatchReportConfig end, total={}, successCount={}", resultMap.size(), successCount);
        return resultMap;
    }

    @Override
    public GroupFieldEnumResultInfo getGroupFieldEnums(long groupFieldId) {
        GroupFieldEnumResultInfo result = new GroupFieldEnumResultInfo();
        try {
            // Each enum map is copied into a GroupFieldEnumInfo in list order, and only its name
            // and number entries are read.
            List<Map<String, Object>> enumMaps = AnObjGroupFieldService.getInstance()
                    .getGroupFieldEnums(groupFieldId);
            List<GroupFieldEnumInfo> enumInfoList = new ArrayList<>(enumMaps.size());
            for (Map<String, Object> enumMap : enumMaps) {
                GroupFieldEnumInfo enumInfo = new GroupFieldEnumInfo();
                Object nameObj = enumMap.get("name");
                // A missing name or number stays null instead of becoming the text null.
                enumInfo.setName(nameObj != null ? nameObj.toString() : null);
                Object numberObj = enumMap.get("number");
                enumInfo.setNumber(numberObj != null ? numberObj.toString() : null);
                enumInfoList.add(enumInfo);
            }
            result.setData(enumInfoList);
        } catch (KDBizException e) {
            log.error("getGroupFieldEnums error, groupFieldId={}", groupFieldId, e);
            result.setSuccess(false);
            result.setErrorCode(e.getErrorCode().getCode());
            result.setMessage(e.getMessage());
        }
        return result;
    }
}
