/*
 * Runs the menu-mounting step of report publishing as an eventual-consistency branch. In its own
 * transaction it saves menu links for the published report, enables the report's data permission
 * for the resolved apps, and adds a dynamic form control to the first successfully published
 * record.
 */
package kd.hr.hrptmc.mservice;

import java.util.List;
import java.util.Map;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.hr.hrptmc.business.publish.GenMetaDataHelper;
import kd.hr.hrptmc.business.publish.HRReportPublishMenuService;
import kd.hr.hrptmc.business.repdesign.ReportPermissionService;

/**
 * 报表发布-构建应用服务-自动挂载菜单
 */
public class HRPTMCRepPubECSService extends EventualConsistencyService {

    @Override
    public DtxResponse execute(Object commonParam, Object returnData) {
        // A new transaction keeps these writes separate from the caller's transaction. The handle
        // is closed when the block exits, whether or not it was marked for rollback.
        try (TXHandle txHandle = TX.requiresNew()){
            try {
                CommonParam param = (CommonParam) commonParam;

                Map<String, Object> publishMetaResult = (Map<String, Object>) param.get("publishMetaResult");
                // The app ids are resolved from publishMetaResult's appId before any write, so
                // publishMetaResult must be present in the parameters.
                List<String> appIds = GenMetaDataHelper.getAppIds((String) publishMetaResult.get("appId"));
                //保存菜单项关联数据
                HRReportPublishMenuService.saveRptMenuInfo(publishMetaResult, (Long) param.get("rptManageId"));
                //启用报表数据权限
                ReportPermissionService.enablePermission(String.valueOf((Object) param.get("number")), appIds);
                //给报表加上动态表单控件
                List<Object> successPkIds = (List<Object>) param.get("successPkIds");
                // Only the first id in successPkIds gets the control; an empty list skips this
                // step.
                if (successPkIds.size() > 0) {
                    HRReportPublishMenuService.addDynamicFormControl((Long) successPkIds.get(0));
                }
            } catch (Exception e) {
                // Marking rollback before rethrowing undoes the menu and permission writes already
                // made in this transaction, and the caller still sees the failure.
                txHandle.markRollback();
                throw e;
            }
        }
        // Success is signalled by returning null; failure is signalled only by the thrown
        // exception.
        return null;
    }
}
