/*
 * The micro-service contract for moving report-design configuration between environments: packaging
 * of the rows read for export, and validation and conversion of the rows about to be imported.
 */
package kd.hr.hrptmc.mservice.api;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.service.transfer.ITransferConfigService;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 报表配置交付服务
 */
public interface IHRPTMCReportTransferConfigService extends ITransferConfigService {

    /**
     * 导出时特殊字段封装
     *
     * @param entityNumber          实体编码
     * @param rowDataBeanList       行数据
     * @param fieldRelBaseEntityMap 字段关联的基础资料实体
     * @return 结果，returnData 为行数据
     */
    HRMServiceResult specialFieldPackaging(String entityNumber, List<RowDataBean> rowDataBeanList, Map<String, String> fieldRelBaseEntityMap);

    /**
     * 导入时数据校验与转换
     *
     * @param entityNumber            实体编码
     * @param rowDataBeanList         行数据
     * @param relEntityRowDataListMap 关联实体的行数据
     * @param fieldRelBaseEntityMap   字段关联的基础资料实体
     * @return 结果，returnData 为行数据，校验失败的行带有错误提示
     */
    HRMServiceResult validationConversionData(String entityNumber, List<RowDataBean> rowDataBeanList,
            Map<String, List<RowDataBean>> relEntityRowDataListMap, Map<String, String> fieldRelBaseEntityMap);
}
