/*
 * Stand-in for the HR base layer's app helper: the HR apps are the ones listed in hbss_cloud_app.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class HRAppServiceHelper {

    private HRAppServiceHelper() {
    }

    public static Set<String> getAllHRAppIds() {
        Set<String> appIds = new LinkedHashSet<>();
        for (DynamicObject cloudApp : Store.get().query("hbss_cloud_app", null)) {
            appIds.add(cloudApp.getString("app.id"));
        }
        return appIds;
    }
}
