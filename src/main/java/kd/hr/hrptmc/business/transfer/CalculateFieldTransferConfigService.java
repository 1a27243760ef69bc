/*
 * Transfers calculated fields (hrptmc_calculatefield): the analysis object (anobj) and, when it is
 * not 0, the report (report) move as their numbers.
 */
package kd.hr.hrptmc.business.transfer;

import java.util.List;

import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.service.transfer.ITransferConfigService;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 计算字段交付服务
 */
public class CalculateFieldTransferConfigService {

    private final ITransferConfigService owner;

    public CalculateFieldTransferConfigService(ITransferConfigService owner) {
        this.owner = owner;
    }

    /**
     * 导出封装：引用字段的 id 换成编码
     */
    public void specialFieldPackaging(List<RowDataBean> rowDataBeanList) {
        ReportTransferConfigUtil.packageRefFields(rowDataBeanList, "anobj", "report");
    }

    /**
     * 导入校验转换：引用字段的编码换成 id
     */
    public HRMServiceResult validationConversionData(List<RowDataBean> rowDataBeanList) {
        return ReportTransferConfigUtil.convertRefFields(owner, rowDataBeanList, "anobj", "report");
    }
}
