/*
 * Reads the enum groups of an analysis object's group field (hrptmc_anobjgroupfield, entries
 * groups) as {name, number} maps in their order.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 分析对象分组字段服务
 */
public class AnObjGroupFieldService {

    /**
     * A single shared instance created when the class loads; the service keeps no state, so every
     * caller can use the same object.
     */
    private static final AnObjGroupFieldService INSTANCE = new AnObjGroupFieldService();

    public static AnObjGroupFieldService getInstance() {
        return INSTANCE;
    }

    /**
     * Reads one group field by id and throws a business exception, with the id appended to the
     * localized message, when there is no such field. An existing field with no group entries
     * gives an empty list.
     */
    public List<Map<String, Object>> getGroupFieldEnums(long groupFieldId) {
        DynamicObject groupField = new HRBaseServiceHelper("hrptmc_anobjgroupfield").queryOne("id,groups", groupFieldId);
        if (groupField == null) {
            throw new KDBizException(ResManager.loadKDString("分组字段不存在", "AnObjGroupFieldService_0",
                    "hrmp-hrptmc-business", new Object[0]) + ": " + groupFieldId);
        }
        List<Map<String, Object>> enums = new ArrayList<>();
        for (DynamicObject group : groupField.getDynamicObjectCollection("groups")) {
            // A capacity of 2 fits the two keys, and a LinkedHashMap keeps them in insertion
            // order, so every map lists name before number.
            Map<String, Object> enumMap = new LinkedHashMap<>(2);
            enumMap.put("name", group.getString("name"));
            enumMap.put("number", group.getString("number"));
            enums.add(enumMap);
        }
        return enums;
    }
}
