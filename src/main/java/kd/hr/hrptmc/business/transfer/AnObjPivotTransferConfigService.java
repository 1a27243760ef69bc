/*
 * Transfers analysis-object pivots (hrptmc_anobjpivot): the analysis object (anobj) moves as its
 * number.
 */
package kd.hr.hrptmc.business.transfer;

import java.util.List;

import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.service.transfer.ITransferConfigService;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * 分析对象透视交付服务
 */
public class AnObjPivotTransferConfigService {

    /**
     * The transfer framework service that builds the import result; only the import step uses it.
     */
    private final ITransferConfigService owner;

    /**
     * The owner is stored as given and is not checked for null.
     */
    public AnObjPivotTransferConfigService(ITransferConfigService owner) {
        this.owner = owner;
    }

    /**
     * 导出封装：引用字段的 id 换成编码
     */
    public void specialFieldPackaging(List<RowDataBean> rowDataBeanList) {
        // Export rewrites each row's anobj id to the analysis object's number. A row whose id
        // matches no analysis object keeps its value.
        ReportTransferConfigUtil.packageRefFields(rowDataBeanList, "anobj");
    }

    /**
     * 导入校验转换：引用字段的编码换成 id
     */
    public HRMServiceResult validationConversionData(List<RowDataBean> rowDataBeanList) {
        // A number that matches no analysis object in this environment becomes an error for that
        // row and the anobj field. A value of "0" is left untouched.
        return ReportTransferConfigUtil.convertRefFields(owner, rowDataBeanList, "anobj");
    }
}
