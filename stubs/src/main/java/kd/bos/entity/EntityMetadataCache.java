/*
 * Stand-in for the platform's metadata cache: answers from the store's bos_entityobject rows; a
 * BaseFormModel entity is basedata, and an unknown entity gives null.
 */
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        List<DynamicObject> rows = Store.get().query("bos_entityobject",
                new QFilter[]{new QFilter("number", "=", entityNumber)});
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject row = rows.get(0);
        return "BaseFormModel".equals(row.getString("modeltype"))
                ? new BasedataEntityType(entityNumber, row.getString("name"))
                : new MainEntityType(entityNumber, row.getString("name"));
    }
}
