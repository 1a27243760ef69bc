/*
 * Mounts a published fill-in report as an eventual-consistency branch. In one new transaction it
 * enables data permission for the apps resolved from appId. When there is at least one successful
 * record, it also saves menu links and adds a dynamic form control for the first one.
 */
package kd.hr.hrptmc.mservice;

import java.util.HashMap;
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
 * 填报报表发布服务-自动挂载菜单
 */
public class HRPTMCRptPubWorkECSService extends EventualConsistencyService {

    @Override
    public DtxResponse execute(Object commonParam,Object returnData){
        try(TXHandle txHandle = TX.requiresNew()){
            try {
                // The appId goes through String.valueOf, so a missing value arrives as the text
                // null rather than as a null reference.
                List<String> appIds = GenMetaDataHelper.getAppIds(String.valueOf((Object) ((CommonParam) commonParam).get("appId")));
                //启用报表数据权限
                ReportPermissionService.enablePermission(String.valueOf((Object) ((CommonParam) commonParam).get("number")), appIds);
                List<Object> successPkIds = (List<Object>) ((CommonParam) commonParam).get("successPkIds");
                // With no successful ids, only the permission is enabled and no menu is mounted.
                if (successPkIds.size() > 0) {
                    Map<String, Object> publishMetaResult = new HashMap<>();
                    publishMetaResult.put("appId", String.valueOf((Object) ((CommonParam) commonParam).get("appId")));
                    // This map is built here, whereas the app publishing service receives it as a
                    // parameter. It carries appId and an appsrc of 1 for saveRptMenuInfo.
                    publishMetaResult.put("appsrc", "1");

                    //保存菜单项关联数据
                    HRReportPublishMenuService.saveRptMenuInfo(publishMetaResult, (Long) successPkIds.get(0));
                    //给报表加上动态表单控件
                    HRReportPublishMenuService.addDynamicFormControl((Long) successPkIds.get(0));
                }
            } catch (Exception e) {
                // Marking rollback also undoes the permission change made earlier in this
                // transaction, and the exception is then rethrown.
                txHandle.markRollback();
                throw e;
            }
        }
        return null;
    }
}
