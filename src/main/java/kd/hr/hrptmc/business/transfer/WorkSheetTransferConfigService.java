/*
 * Transfers work reports (hrptmc_workreport): the report (rptmanage) moves as its number.
 */
package kd.hr.hrptmc.business.transfer;

import java.util.List;

import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.service.transfer.ITransferConfigService;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 工作报表交付服务
 */
public class WorkSheetTransferConfigService {

    /**
     * The transfer framework service that builds the import result; only the import step uses it.
     */
    private final ITransferConfigService owner;

    /**
     * The owner is stored as given and is not checked for null.
     */
    public WorkSheetTransferConfigService(ITransferConfigService owner) {
        this.owner = owner;
    }

    /**
     * 导出封装：引用字段的 id 换成编码
     */
    public void specialFieldPackaging(List<RowDataBean> rowDataBeanList) {
        // Export rewrites each work report's rptmanage id to the report number. Ids that match no
        // report keep their value.
        ReportTransferConfigUtil.packageRefFields(rowDataBeanList, "rptmanage");
    }

    /**
     * 导入校验转换：引用字段的编码换成 id
     */
    public HRMServiceResult validationConversionData(List<RowDataBean> rowDataBeanList) {
        // A number missing from this environment becomes an error for that row and the rptmanage
        // field. A value of "0" is left untouched.
        return ReportTransferConfigUtil.convertRefFields(owner, rowDataBeanList, "rptmanage");
    }
}
