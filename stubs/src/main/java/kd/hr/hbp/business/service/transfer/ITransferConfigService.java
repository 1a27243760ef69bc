/*
 * Stand-in for the HR base layer's transfer service interface: the owner of the transfer helpers,
 * which turns a pass's error prompts into failed rows and a result.
 */
package kd.hr.hbp.business.service.transfer;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public interface ITransferConfigService {

    /** Marks each row with prompts in errorMap (keyed by rowPkId) failed; returnData is the rows. */
    default HRMServiceResult buildReturnData(List<RowDataBean> rowDataBeanList, Map<Object, List<TransferFieldErrPromptBo>> errorMap) {
        for (RowDataBean rowDataBean : rowDataBeanList) {
            List<TransferFieldErrPromptBo> prompts = errorMap.get(rowDataBean.getRowPkId());
            if (prompts != null && !prompts.isEmpty()) {
                rowDataBean.setSuccess(false);
                rowDataBean.setErrPromptList(prompts);
            }
        }
        HRMServiceResult result = new HRMServiceResult();
        result.setReturnData(rowDataBeanList);
        return result;
    }
}
