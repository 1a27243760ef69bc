/*
 * Stand-in for the HR base layer's history-model helper: an entity inherits the history-model
 * template when its fields in bos_entityobject include iscurrentversion.
 */
package kd.sdk.hr.hbp.business.helper.history;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class HisModelServiceHelper {

    private HisModelServiceHelper() {
    }

    public static boolean isInheritHisModelTemplate(String entityNumber) {
        for (DynamicObject entity : Store.get().query("bos_entityobject",
                new QFilter[]{new QFilter("number", "=", entityNumber)})) {
            for (DynamicObject field : entity.getDynamicObjectCollection("fields")) {
                if ("iscurrentversion".equals(field.getString("alias"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
