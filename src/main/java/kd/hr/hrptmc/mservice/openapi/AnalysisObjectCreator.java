/*
 * Turns the parameters of an open API call into a stored analysis object: a main record, one
 * join-entity record per entity, one relation record per sub-entity with its join conditions, and
 * the query fields and calculated fields. createFromSimplifiedParams fills in defaults and builds
 * the join conditions and history-model fields, then hands a complete map to createFromFullParams.
 * createFromFullParams writes the records in a fixed order, because every later record stores the
 * analysis object id in its anobj field. The ids it creates come back as a map keyed by entity
 * number, field alias and calculation number.
 */
package kd.hr.hrptmc.mservice.openapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

/**
 * 分析对象创建器（简化封装层）
 * <p>
 * 根据简化参数或完整参数创建分析对象，及其连接实体、实体关联关系、查询字段和计算字段。
 * 同层级的查询服务为 {@link AnalysisObjectQueryService}。
 * </p>
 */
public class AnalysisObjectCreator {

    private static final Log log = LogFactory.getLog(AnalysisObjectCreator.class);

    /**
     * 创建分析对象（简化参数 → 填充默认值 → 调用完整参数创建）
     *
     * @param simplifiedParams 简化参数Map
     * @return 完整创建结果Map（含 anObjId、joinEntityIds、queryFieldIds、calculateFieldIds）
     */
    public Map<String, Object> createFromSimplifiedParams(Map<String, Object> simplifiedParams) {
        // ========== 1. 提取顶层参数 ==========
        String name = (String) simplifiedParams.get("name");
        String number = (String) simplifiedParams.get("number");
        // getOrDefault only applies when the key is absent, so an explicit null description is
        // passed on as null.
        String description = (String) simplifiedParams.getOrDefault("description", "");
        String mainEntity = (String) simplifiedParams.get("mainEntity");
        // Only a real Boolean.TRUE turns on history queries; a missing value, a null or the string
        // "true" all leave it false and let the history filters be added.
        boolean queryHistoryData = Boolean.TRUE.equals(simplifiedParams.get("queryHistoryData"));
        // With the default, each sub-entity e is joined on main.person.id = e.person.id.
        String joinField = (String) simplifiedParams.getOrDefault("joinField", "person.id");

        log.info("OpenAPI createAnalysisObject, name={}, number={}, mainEntity={}, queryHistoryData={}", name, number, mainEntity, queryHistoryData);

        // ========== 2. 子实体参数自动填充关联条件 + 历史模型过滤 ==========
        List<String> subEntityNumbers = (List<String>) simplifiedParams.get("subEntities");
        // The sub-entity list is only a list of entity numbers here; every sub-entity becomes a
        // LeftJoin to the main entity with generated conditions.
        List<Map<String, Object>> fullSubEntities = buildSubEntitiesWithConditions(
                subEntityNumbers, mainEntity, joinField, queryHistoryData);

        // ========== 3. 查询字段参数自动追加历史模型字段 ==========
        List<Map<String, Object>> queryFields = (List<Map<String, Object>>) simplifiedParams.get("queryFields");
        // The returned list is a new list, so the caller's queryFields list is never changed by
        // the added history fields.
        queryFields = appendHistoryModelFields(queryFields, mainEntity, queryHistoryData);

        // ========== 4. 组装完整参数Map ==========
        Map<String, Object> fullParams = new LinkedHashMap<>();
        fullParams.put("name", name);
        fullParams.put("number", number);
        fullParams.put("description", description);
        // The simplified path always creates a multi-entity object; only the full-parameter path
        // accepts another objectType.
        fullParams.put("objectType", "multientity");
        fullParams.put("mainEntity", mainEntity);
        fullParams.put("subEntities", fullSubEntities);
        fullParams.put("queryFields", queryFields);

        // calculateFields 可选
        Object calculateFields = simplifiedParams.get("calculateFields");
        // The key is left out when it is null, so createCalculateFields sees null and writes no
        // calculated fields.
        if (calculateFields != null) {
            fullParams.put("calculateFields", calculateFields);
        }

        // ========== 5. 调用完整参数创建 ==========
        return createFromFullParams(fullParams);
    }

    /**
     * 创建分析对象（完整参数 → 逐表创建）
     *
     * @param fullParams 完整创建参数Map
     * @return 创建结果Map（含 anObjId、joinEntityIds、queryFieldIds、calculateFieldIds）
     */
    public Map<String, Object> createFromFullParams(Map<String, Object> fullParams) {
        // 0. 从参数中提取核心字段
        String name = (String) fullParams.get("name");
        String number = (String) fullParams.get("number");
        String description = (String) fullParams.getOrDefault("description", "");
        String objectType = (String) fullParams.getOrDefault("objectType", "multientity");
        String mainEntity = (String) fullParams.get("mainEntity");

        log.info("OpenAPI createAnObj, name={}, number={}, mainEntity={}", name, number, mainEntity);

        // 1. 创建主表 hrptmc_analyseobject，获取 anObjId
        long anObjId = createMainTable(name, number, description, objectType);

        // 2. 创建连接实体表 hrptmc_anobjjoinentity，获取 joinEntityIds
        Map<String, Long> joinEntityIdMap = createJoinEntities(anObjId, mainEntity, (List<Map<String, Object>>) fullParams.get("subEntities"));

        // 3. 创建查询字段 hrptmc_anobjqueryfield，获取 queryFieldIds
        Map<String, Long> queryFieldIdMap = createQueryFields(anObjId, (List<Map<String, Object>>) fullParams.get("queryFields"));

        // 4. 创建计算字段 hrptmc_calculatefield，获取 calculateFieldIds
        Map<String, Long> calcFieldIdMap = createCalculateFields(anObjId, (List<Map<String, Object>>) fullParams.get("calculateFields"));

        // 5. 组装返回结果
        Map<String, Object> result = new LinkedHashMap<>(4);
        // The id is returned as a string, unlike the Long values used internally.
        result.put("anObjId", String.valueOf(anObjId));
        // joinEntityIds always has at least the main entity, so it is never empty, while
        // queryFieldIds may be an empty map.
        result.put("joinEntityIds", ReportApiUtils.toStringValueMap(joinEntityIdMap));
        result.put("queryFieldIds", ReportApiUtils.toStringValueMap(queryFieldIdMap));
        // calculateFieldIds is only present when at least one calculated field was saved.
        if (!calcFieldIdMap.isEmpty()) {
            result.put("calculateFieldIds", ReportApiUtils.toStringValueMap(calcFieldIdMap));
        }
        return result;
    }

    // ========== 内部方法 ==========

    /**
     * 创建主表记录
     *
     * @param name        分析对象名称
     * @param number      分析对象编码
     * @param description 描述
     * @param objectType  对象类型
     * @return 创建的分析对象主键ID
     */
    long createMainTable(String name, String number, String description, String objectType) {
        // A helper is made for each call; the record is saved on its own before any child records
        // exist.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_analyseobject");
        DynamicObject dy = helper.generateEmptyDynamicObject();
        dy.set("name", new LocaleString(name));
        dy.set("number", number);
        dy.set("description", new LocaleString(description));
        dy.set("objecttype", objectType);
        // New objects are saved as enabled ("1") and as not system preset ("0").
        dy.set("enable", "1");
        dy.set("issyspreset", "0");
        Object[] pks = helper.save(new DynamicObject[]{dy});
        // The first key returned by save is the new analysis object id, which is later written
        // into every child record's anobj field.
        return ReportApiUtils.toLong(pks[0]);
    }

    /**
     * 创建 hrptmc_anobjjoinentity 和 hrptmc_anobjentityrel 表数据
     * <ul>
     *   <li>新建连接实体记录（主实体 index=0, longnumber="0"；子实体 index 为其列表下标, longnumber="0!1" 等）</li>
     *   <li>新建实体关联关系记录，含连接条件分录 joinconditions</li>
     * </ul>
     *
     * @param anObjId      分析对象ID
     * @param mainEntity   主实体编号
     * @param subEntities  子实体列表，每个元素含 entityNumber、joinType、conditions
     * @return 实体编号→join实体ID映射（Map<String, Long>）
     */
    Map<String, Long> createJoinEntities(long anObjId, String mainEntity, List<Map<String, Object>> subEntities) {
        // One helper is shared by the main and sub join-entity saves, but each entity is still
        // saved in its own call to get its id at once.
        HRBaseServiceHelper joinEntityHelper = new HRBaseServiceHelper("hrptmc_anobjjoinentity");
        // 1. 创建主实体记录
        long mainJoinEntityId = createSingleJoinEntity(joinEntityHelper, anObjId, mainEntity,
                "main", 0, "0");

        // 2. 创建子实体记录并建实体关联关系
        int expectedSize = 1 + (subEntities != null ? subEntities.size() : 0);
        // Sized for the main entity plus every sub-entity; a sub-entity number that repeats the
        // main entity or another sub overwrites the earlier id in this map, although both records
        // are saved.
        Map<String, Long> joinEntityIdMap = new LinkedHashMap<>(expectedSize);
        joinEntityIdMap.put(mainEntity, mainJoinEntityId);

        // With null subEntities only the main join entity is created and no relation rows are
        // written.
        if (subEntities != null) {
            for (int i = 0; i < subEntities.size(); i++) {
                Map<String, Object> sub = subEntities.get(i);
                String subEntityNumber = (String) sub.get("entityNumber");
                // The long number uses i + 1 while the index passed below is i, so for two subs:
                // first gets index 0 and "0!1", second gets index 1 and "0!2".
                String longNumber = "0!" + (i + 1); // 如 "0!1", "0!2"

                // The sub record must be saved before the relation so its generated id can be
                // stored as joinentityid.
                long subJoinEntityId = createSingleJoinEntity(joinEntityHelper, anObjId, subEntityNumber,
                        "sub", i, longNumber);
                joinEntityIdMap.put(subEntityNumber, subJoinEntityId);

                // 3. 创建实体关联关系
                String joinType = (String) sub.getOrDefault("joinType", "LeftJoin");
                List<Map<String, Object>> conditions =
                        (List<Map<String, Object>>) sub.get("conditions");
                // Every relation links the main join entity to one sub, so the saved joins form a
                // star around the main entity.
                createEntityRelation(anObjId, mainJoinEntityId, subJoinEntityId, joinType,
                        conditions);
            }
        }

        // Insertion order is kept: main entity first, then sub-entities in list order.
        return joinEntityIdMap;
    }

    /**
     * 创建单条连接实体记录
     */
    private long createSingleJoinEntity(HRBaseServiceHelper helper, long anObjId,
                                        String entityNumber, String type, int index, String longNumber) {
        DynamicObject dy = helper.generateEmptyDynamicObject();
        dy.set("anobj", anObjId);
        dy.set("type", type);
        dy.set("entitynumber", entityNumber);
        // The alias is always the entity number itself, so aliases only stay distinct if the
        // entity numbers do.
        dy.set("entityalias", entityNumber);
        dy.set("index", index);
        dy.set("longnumber", longNumber);
        // Saved one record at a time so each call returns its own primary key at pks[0].
        Object[] pks = helper.save(new DynamicObject[]{dy});
        return ReportApiUtils.toLong(pks[0]);
    }

    /**
     * 创建单条实体关联关系记录（含连接条件）
     */
    void createEntityRelation(long anObjId, long entityId, long joinEntityId, String joinType,
                                    List<Map<String, Object>> conditions) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_anobjentityrel");
        DynamicObject relDy = helper.generateEmptyDynamicObject();
        relDy.set("anobj", anObjId);
        // entityid holds the join-entity record id of the main entity, not its entity number.
        relDy.set("entityid", entityId);
        relDy.set("jointype", joinType);
        relDy.set("joinentityid", joinEntityId);

        // 创建连接条件分录记录
        if (conditions != null) {
            DynamicObjectCollection condColl = relDy.getDynamicObjectCollection(
                    "joinconditions");
            for (int j = 0; j < conditions.size(); j++) {
                Map<String, Object> cond = conditions.get(j);
                // Entry rows are built from the entry collection's own type so they match the
                // joinconditions schema.
                DynamicObject condDy = new DynamicObject(condColl.getDynamicObjectType());
                // leftProp has no default, so a condition without it is stored with a null left
                // side.
                condDy.set("leftprop",
                        cond.get("leftProp"));
                condDy.set("comparetype",
                        cond.getOrDefault("compareType", "="));
                condDy.set("rightproptype",
                        cond.getOrDefault("rightPropType", "field"));
                condDy.set("rightprop",
                        cond.getOrDefault("rightProp", ""));
                condDy.set("rightpropval",
                        cond.getOrDefault("rightPropVal", ""));
                condDy.set("logictype",
                        cond.getOrDefault("logicType", "and"));
                // seq records the list position, so conditions keep the order in which they were
                // given.
                condDy.set("seq", j);
                condColl.add(condDy);
            }
        }
        // The relation and its condition entries are saved together in one call.
        helper.save(new DynamicObject[]{relDy});
    }

    /**
     * 创建查询字段记录到 hrptmc_anobjqueryfield 表
     *
     * @param anObjId      分析对象ID
     * @param queryFields  查询字段列表，每个元素含 entityNumber、fieldAlias、fieldPath、fieldName 等
     * @return 字段别名→查询字段ID映射（Map<String, Long>）
     */
    Map<String, Long> createQueryFields(long anObjId, List<Map<String, Object>> queryFields) {
        // Null or empty input writes nothing and returns an empty map.
        if (queryFields == null || queryFields.isEmpty()) {
            return new LinkedHashMap<>();
        }
        // The map is keyed by fieldAlias; a repeated alias keeps one key whose value is the id of
        // the last field with that alias.
        Map<String, Long> resultMap = new LinkedHashMap<>(queryFields.size());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
        List<DynamicObject> dyList = new ArrayList<>(queryFields.size());
        for (Map<String, Object> field : queryFields) {
            DynamicObject dy = helper.generateEmptyDynamicObject();
            dy.set("anobj", anObjId);
            dy.set("entitynumber", field.get("entityNumber"));
            dy.set("fieldalias", field.get("fieldAlias"));
            dy.set("fieldpath", field.get("fieldPath"));
            dy.set("fieldname",
                    new LocaleString((String) field.get("fieldName")));
            dy.set("controltype", field.get("controlType"));
            dy.set("valuetype", field.get("valueType"));
            dy.set("complextype", field.get("complexType"));
            // Every field written here is marked as not virtual.
            dy.set("isvirtualfield", "0");
            dyList.add(dy);
        }
        // All query fields are saved in one batch.
        Object[] pks = helper.save(dyList.toArray(new DynamicObject[0]));
        // Keys are matched to fields by position, so pks[i] must be the id of queryFields[i]; a
        // null fieldAlias becomes a null key.
        for (int i = 0; i < queryFields.size(); i++) {
            String alias = (String) queryFields.get(i).get("fieldAlias");
            resultMap.put(alias, ReportApiUtils.toLong(pks[i]));
        }
        return resultMap;
    }

    /**
     * 创建计算字段记录到 hrptmc_calculatefield 表
     *
     * @param anObjId          分析对象ID
     * @param calculateFields  计算字段列表，每个元素含 number、name、expr 等
     * @return 字段编号→计算字段ID映射（Map<String, Long>）
     */
    Map<String, Long> createCalculateFields(long anObjId, List<Map<String, Object>> calculateFields) {
        // Null or empty input writes nothing, which is how createFromFullParams decides to leave
        // calculateFieldIds out.
        if (calculateFields == null || calculateFields.isEmpty()) {
            return new LinkedHashMap<>();
        }
        Map<String, Long> resultMap = new LinkedHashMap<>(calculateFields.size());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_calculatefield");
        List<DynamicObject> dyList = new ArrayList<>(calculateFields.size());
        // The position i is used as both index and order, so the first calculated field gets index
        // 0 and order 0.
        for (int i = 0; i < calculateFields.size(); i++) {
            Map<String, Object> calc = calculateFields.get(i);
            DynamicObject dy = helper.generateEmptyDynamicObject();
            dy.set("anobj", anObjId);
            dy.set("number", calc.get("number"));
            dy.set("name", new LocaleString((String) calc.get("name")));
            // expr has no default; viewExpr defaults to "" and calMethod to "normal".
            dy.set("expr", calc.get("expr"));
            dy.set("viewexpr", calc.getOrDefault("viewExpr", ""));
            dy.set("controltype", calc.get("controlType"));
            dy.set("valuetype", calc.get("valueType"));
            // Each record gets the fixed values type "complex", source "anobj", isselected "1" and
            // hidefield "0".
            dy.set("type", "complex");
            dy.set("calmethod", calc.getOrDefault("calMethod", "normal"));
            dy.set("source", "anobj");
            dy.set("index", i);
            dy.set("order", i);
            dy.set("isselected", "1");
            // report is 0L, so these calculated fields belong to the analysis object and to no
            // report.
            dy.set("report", 0L);
            dy.set("hidefield", "0");
            dyList.add(dy);
        }
        Object[] pks = helper.save(dyList.toArray(new DynamicObject[0]));
        for (int i = 0; i < calculateFields.size(); i++) {
            String calcNumber = (String) calculateFields.get(i).get("number");
            // The ids are keyed by the calculation number; as with query fields, a repeated number
            // keeps only the last id.
            resultMap.put(calcNumber, ReportApiUtils.toLong(pks[i]));
        }
        return resultMap;
    }

    /**
     * 为子实体构建完整的 JoinCondition 结构
     * <p>
     * 每个子实体至少含关联字段的 field 条件（leftProp=joinField, rightProp="子实体.joinField",
     * rightPropType="field", compareType="="），
     * 若 queryHistoryData=false 且该实体继承历史模型模板，
     * 还需追加历史模型过滤条件（iscurrentversion='1', datastatus='1'）。
     * </p>
     *
     * @param subEntityNumbers  子实体编号列表
     * @param mainEntity        主实体编号
     * @param joinField         关联字段，如 "person.id"
     * @param queryHistoryData  是否查历史数据
     * @return 完整的子实体参数Map列表，每个元素含 entityNumber、joinType、conditions
     */
    List<Map<String, Object>> buildSubEntitiesWithConditions(List<String> subEntityNumbers,
            String mainEntity, String joinField, boolean queryHistoryData) {
        // A null list gives no sub-entities, so only the main entity is joined later.
        if (subEntityNumbers == null) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> result = new ArrayList<>(subEntityNumbers.size());
        for (String subEntityNumber : subEntityNumbers) {
            Map<String, Object> subEntityMap = new LinkedHashMap<>();
            subEntityMap.put("entityNumber", subEntityNumber);
            // Every generated sub-entity uses LeftJoin; another join type is only possible through
            // the full-parameter path.
            subEntityMap.put("joinType", "LeftJoin");

            // 构建 conditions 列表
            List<Map<String, Object>> conditions = new ArrayList<>(3);

            // 1. 关联字段条件
            conditions.add(buildJoinCondition(joinField, subEntityNumber + "." + joinField));

            // 2. 若子实体继承历史模型模板且非历史数据查询，追加历史模型过滤条件
            if (!queryHistoryData && HisModelServiceHelper.isInheritHisModelTemplate(subEntityNumber)) {
                // Only applies when history data is not wanted and the sub-entity uses the history
                // model template: the sub's rows are limited to iscurrentversion = '1' and
                // datastatus = '1'. The values carry their own quotes.
                conditions.add(buildValueCondition(
                        subEntityNumber + ".iscurrentversion", "'1'"));
                conditions.add(buildValueCondition(
                        subEntityNumber + ".datastatus", "'1'"));
            }

            // The conditions have no logicType key here, so createEntityRelation stores "and" for
            // each of them.
            subEntityMap.put("conditions", conditions);
            result.add(subEntityMap);
        }
        return result;
    }

    /**
     * 为查询字段列表追加历史模型字段
     * <p>
     * 当 queryHistoryData=false 且主实体继承历史模型模板时，
     * 在 queryFields 中追加 iscurrentversion 和 datastatus 字段。
     * 避免重复追加（通过 fieldAlias 或 fieldPath 去重）。
     * </p>
     *
     * @param queryFields       原始查询字段列表
     * @param mainEntity        主实体编号
     * @param queryHistoryData  是否查历史数据
     * @return 追加后的查询字段列表
     */
    List<Map<String, Object>> appendHistoryModelFields(List<Map<String, Object>> queryFields,
            String mainEntity, boolean queryHistoryData) {
        // Always working on a new list keeps the caller's list unchanged and lets a null input
        // still receive history fields.
        if (queryFields == null) {
            queryFields = new ArrayList<>();
        } else {
            // This copies only the list; the field maps inside it are the caller's own objects.
            queryFields = new ArrayList<>(queryFields);
        }

        // 仅当主实体继承历史模型模板且非历史数据查询时追加历史模型字段
        if (!queryHistoryData && HisModelServiceHelper.isInheritHisModelTemplate(mainEntity)) {
            // iscurrentversion
            boolean hasCurrentVersion = queryFields.stream()
                    .anyMatch(f -> "iscurrentversion".equals(f.get("fieldAlias"))
                            || "iscurrentversion".equals(f.get("fieldPath")));
            // A field counts as present when either its alias or its path is exactly
            // "iscurrentversion"; only then is no field added.
            if (!hasCurrentVersion) {
                queryFields.add(buildHistoryField(mainEntity, "iscurrentversion",
                        ResManager.loadKDString("是否当前版本", "AnalysisObjectCreator_0",
                                "hrmp-hrptmc-mservice", new Object[0]),
                        FieldControlType.CHECKBOX.getValue(), "boolean"));
            }
            // datastatus
            boolean hasDataStatus = queryFields.stream()
                    .anyMatch(f -> "datastatus".equals(f.get("fieldAlias"))
                            || "datastatus".equals(f.get("fieldPath")));
            // Same check for "datastatus"; the two fields are judged apart, so either one, both or
            // neither may be added.
            if (!hasDataStatus) {
                queryFields.add(buildHistoryField(mainEntity, "datastatus",
                        ResManager.loadKDString("数据版本状态", "AnalysisObjectCreator_1",
                                "hrmp-hrptmc-mservice", new Object[0]),
                        FieldControlType.COMBO.getValue(), "string"));
            }
        }
        // When history data is wanted or the main entity has no history model template, the result
        // is just a copy of the input.
        return queryFields;
    }

    /**
     * 构建 field 类型 JoinCondition Map
     */
    private Map<String, Object> buildJoinCondition(String leftProp, String rightProp) {
        // Gives compareType "=" and rightPropType "field" with a right-side field path;
        // rightPropVal and logicType are left to the defaults used when saving.
        Map<String, Object> cond = new LinkedHashMap<>();
        cond.put("leftProp", leftProp);
        cond.put("compareType", "=");
        cond.put("rightPropType", "field");
        cond.put("rightProp", rightProp);
        return cond;
    }

    /**
     * 构建 value 类型 JoinCondition Map
     */
    private Map<String, Object> buildValueCondition(String leftProp, String rightPropVal) {
        // Gives a constant comparison: rightPropType "value" with the literal in rightPropVal and
        // no rightProp.
        Map<String, Object> cond = new LinkedHashMap<>();
        cond.put("leftProp", leftProp);
        cond.put("compareType", "=");
        cond.put("rightPropType", "value");
        cond.put("rightPropVal", rightPropVal);
        return cond;
    }

    /**
     * 构建历史模型字段 Map
     */
    private Map<String, Object> buildHistoryField(String entityNumber, String fieldAlias,
            String fieldName, String controlType, String valueType) {
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("entityNumber", entityNumber);
        field.put("fieldAlias", fieldAlias);
        // The path equals the alias, which is why appendHistoryModelFields checks both alias and
        // path when looking for an existing field.
        field.put("fieldPath", fieldAlias);
        field.put("fieldName", fieldName);
        field.put("controlType", controlType);
        field.put("valueType", valueType);
        field.put("complexType", "normal");
        return field;
    }
}
