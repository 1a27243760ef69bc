/*
 * Resolves the apps a report is published to: the app itself and the apps that extend it.
 */
package kd.hr.hrptmc.business.publish;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 发布元数据辅助类
 */
public final class GenMetaDataHelper {

    private GenMetaDataHelper() {
    }

    /**
     * appId 及扩展它的应用（bos_devportal_bizapp.masterid = appId）的 ID
     */
    public static List<String> getAppIds(String appId) {
        List<String> appIds = new ArrayList<>();
        appIds.add(appId);
        DynamicObject[] extendApps = new HRBaseServiceHelper("bos_devportal_bizapp").query("id",
                new QFilter[]{new QFilter("masterid", "=", appId)});
        for (DynamicObject app : extendApps) {
            appIds.add(app.getString("id"));
        }
        return appIds;
    }
}
