/*
 * Switches a report's data permission per app (hrptmc_rptpermission: rptnumber, app, enable).
 */
package kd.hr.hrptmc.business.repdesign;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 报表数据权限服务
 */
public final class ReportPermissionService {

    private ReportPermissionService() {
    }

    /**
     * 为每个应用启用报表数据权限，已有记录重新启用
     */
    public static void enablePermission(String number, List<String> appIds) {
        // One lookup and one save per app id. An empty list writes nothing, and a repeated app id
        // is saved again on the record already there.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_rptpermission");
        for (String appId : appIds) {
            DynamicObject permission = helper.queryOne("id,enable", new QFilter[]{
                    new QFilter("rptnumber", "=", number), new QFilter("app", "=", appId)});
            // When no record exists for this report number and app, a new one is created.
            // Otherwise the existing record is reused, so each pair keeps a single record.
            if (permission == null) {
                permission = helper.generateEmptyDynamicObject();
                permission.set("rptnumber", number);
                permission.set("app", appId);
            }
            // Set for new and existing records alike, so a record that was disabled becomes
            // enabled again.
            permission.set("enable", "1");
            helper.save(new DynamicObject[]{permission});
        }
    }

    /**
     * 禁用报表在所有应用下的数据权限
     */
    public static void disablePermission(String number) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_rptpermission");
        // Covers every app at once, because the only filter is the report number. With no records,
        // an empty array is saved.
        DynamicObject[] permissions = helper.query("id,enable", new QFilter[]{new QFilter("rptnumber", "=", number)});
        for (DynamicObject permission : permissions) {
            permission.set("enable", "0");
        }
        helper.save(permissions);
    }
}
