/*
 * Transfers custom and common report sorts (hrptmc_customsort, hrptmc_commonsort): the report
 * (rptmanage) moves as its number.
 */
package kd.hr.hrptmc.business.transfer;

import java.util.List;

import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.service.transfer.ITransferConfigService;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 报表排序交付服务
 */
public class RptSortTransferConfigService {

    private final ITransferConfigService owner;

    public RptSortTransferConfigService(ITransferConfigService owner) {
        this.owner = owner;
    }

    /**
     * 导出封装：引用字段的 id 换成编码
     */
    public void specialFieldPackaging(List<RowDataBean> rowDataBeanList) {
        ReportTransferConfigUtil.packageRefFields(rowDataBeanList, "rptmanage");
    }

    /**
     * 导入校验转换：引用字段的编码换成 id；两种排序实体的处理相同，不区分 entityNumber
     */
    public HRMServiceResult validationConversionData(String entityNumber, List<RowDataBean> rowDataBeanList) {
        return ReportTransferConfigUtil.convertRefFields(owner, rowDataBeanList, "rptmanage");
    }
}
