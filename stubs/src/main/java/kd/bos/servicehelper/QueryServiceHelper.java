/*
 * Stand-in for the platform's query helper, over the in-memory store. Whole records come back
 * whatever fields are selected.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static boolean exists(String entityNumber, QFilter[] filters) {
        return !Store.get().query(entityNumber, filters).isEmpty();
    }

    public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entityNumber));
        rows.addAll(Store.get().query(entityNumber, filters));
        return rows;
    }
}
