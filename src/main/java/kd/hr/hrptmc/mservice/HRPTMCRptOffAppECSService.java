/*
 * Unmounts a published report's app menu as an eventual-consistency branch. In one new transaction
 * it removes the report's menu items and disables its data permission.
 */
package kd.hr.hrptmc.mservice;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.hr.hrptmc.business.publish.HRReportPublishMenuService;
import kd.hr.hrptmc.business.repdesign.ReportPermissionService;

/**
 * 取消发布服务-自动挂载菜单
 */
public class HRPTMCRptOffAppECSService extends EventualConsistencyService {

    @Override
    public DtxResponse execute(Object commonParam,Object returnData){
        // Both steps share this separate transaction, so a failure in either one undoes the other.
        try(TXHandle txHandle = TX.requiresNew()){
            try {
                // 删除菜单项数据
                HRReportPublishMenuService.offlineAppMenu((Long) ((CommonParam) commonParam).get("rptManageId"));
                // 禁用报表数据权限
                ReportPermissionService.disablePermission((String) ((CommonParam) commonParam).get("number"));
            } catch (Exception e) {
                // The exception is rethrown after marking rollback so the caller sees the failure.
                txHandle.markRollback();
                throw e;
            }
        }
        // Success is signalled only by returning null.
        return null;
    }
}
