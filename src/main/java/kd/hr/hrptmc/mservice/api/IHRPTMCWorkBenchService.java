/*
 * The workbench micro-service: report configuration, one report or a batch, report data and row
 * count, and the enum values of a group field. Failures come back in the result objects.
 */
package kd.hr.hrptmc.mservice.api;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.workbench.model.GroupFieldEnumResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchCfgResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchCountResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;

/**
 * HR报表工作台服务接口
 */
public interface IHRPTMCWorkBenchService {

    /**
     * 查询报表配置
     *
     * @param rptManageId 报表ID
     * @param workRptId   工作报表ID，不大于 0 时取第一个工作报表
     * @return 配置结果
     */
    WorkBenchCfgResultInfo getWorkBenchConfigInfo(long rptManageId, long workRptId);

    /**
     * 查询报表数据
     *
     * @param workBenchQueryInfo 查询参数
     * @return 数据结果
     */
    WorkBenchDataResultInfo getReportInfo(WorkBenchQueryInfo workBenchQueryInfo);

    /**
     * 查询报表行数
     *
     * @param workBenchQueryInfo 查询参数
     * @return 行数结果
     */
    WorkBenchCountResultInfo getReportCount(WorkBenchQueryInfo workBenchQueryInfo);

    /**
     * 批量查询报表配置
     *
     * @param rptManageIds 报表ID列表
     * @return 报表ID → 配置结果，按输入顺序
     */
    Map<Long, WorkBenchCfgResultInfo> getBatchReportConfig(List<Long> rptManageIds);

    /**
     * 查询分组字段的枚举值
     *
     * @param groupFieldId 分组字段ID
     * @return 枚举值结果
     */
    GroupFieldEnumResultInfo getGroupFieldEnums(long groupFieldId);
}
