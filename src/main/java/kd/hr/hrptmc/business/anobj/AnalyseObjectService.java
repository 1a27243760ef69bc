/*
 * Reads an analysis object's join entities and entity relations back from the records that
 * AnalysisObjectCreator writes: hrptmc_anobjjoinentity and hrptmc_anobjentityrel with its
 * joinconditions entries.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;

/**
 * 分析对象服务
 */
public class AnalyseObjectService {

    /**
     * A single shared instance created when the class loads; the service holds no fields, so it
     * can be shared freely.
     */
    private static final AnalyseObjectService INSTANCE = new AnalyseObjectService();

    public static AnalyseObjectService getInstance() {
        return INSTANCE;
    }

    /**
     * 连接实体：主实体在前，其余按 longnumber 排序；level 为 longnumber 的段数
     */
    public List<JoinEntityBo> queryAndAssembleJoinEntities(long anObjId) {
        List<JoinEntityBo> result = new ArrayList<>();
        for (DynamicObject dy : queryJoinEntityRecords(anObjId)) {
            JoinEntityBo bo = new JoinEntityBo();
            bo.setId(dy.getLong("id"));
            bo.setEntityNumber(dy.getString("entitynumber"));
            bo.setEntityAlias(dy.getString("entityalias"));
            bo.setType(dy.getString("type"));
            // The level is the number of segments in longnumber split on "!". For example, "a!b!c"
            // gives 3, and a longnumber with no "!" gives 1.
            bo.setLevel(dy.getString("longnumber").split("!").length);
            result.add(bo);
        }
        return result;
    }

    /**
     * 实体关联关系：实体编码取自 entityid、joinentityid 指向的连接实体，条件按 seq 排序
     */
    public List<EntityRelationBo> queryAndAssembleEntityRelations(long anObjId) {
        // Maps each join-entity record id to its entity number. A relation whose entityid or
        // joinentityid matches no join entity of this analysis object gets a null number.
        Map<Long, String> entityNumbers = new HashMap<>();
        for (DynamicObject dy : queryJoinEntityRecords(anObjId)) {
            entityNumbers.put(dy.getLong("id"), dy.getString("entitynumber"));
        }
        DynamicObject[] relations = new HRBaseServiceHelper("hrptmc_anobjentityrel").query(
                "id,entityid,joinentityid,jointype,joinconditions", new QFilter[]{new QFilter("anobj", "=", anObjId)});
        List<EntityRelationBo> result = new ArrayList<>(relations.length);
        for (DynamicObject dy : relations) {
            EntityRelationBo bo = new EntityRelationBo();
            bo.setId(dy.getLong("id"));
            bo.setEntityNumber(entityNumbers.get(dy.getLong("entityid")));
            bo.setJoinEntityNumber(entityNumbers.get(dy.getLong("joinentityid")));
            bo.setJoinType(dy.getString("jointype"));
            // The conditions are sorted in a new list, so the record's own entry collection is not
            // reordered.
            List<DynamicObject> conditionRows = new ArrayList<>(dy.getDynamicObjectCollection("joinconditions"));
            // Sorts by seq so the conditions are in their numbered order, whatever order the entry
            // collection returns them in.
            conditionRows.sort(Comparator.comparingLong(row -> row.getLong("seq")));
            List<JoinConditionBo> conditions = new ArrayList<>(conditionRows.size());
            for (DynamicObject row : conditionRows) {
                JoinConditionBo condition = new JoinConditionBo();
                condition.setLeftProp(row.getString("leftprop"));
                condition.setCompareType(row.getString("comparetype"));
                condition.setRightPropType(row.getString("rightproptype"));
                condition.setRightProp(row.getString("rightprop"));
                condition.setRightPropVal(row.getString("rightpropval"));
                condition.setLogicType(row.getString("logictype"));
                conditions.add(condition);
            }
            bo.setConditions(conditions);
            result.add(bo);
        }
        return result;
    }

    /**
     * Both public methods call this, and each call runs its own query. The result is a modifiable
     * list, sorted before it is returned.
     */
    private List<DynamicObject> queryJoinEntityRecords(long anObjId) {
        DynamicObject[] rows = new HRBaseServiceHelper("hrptmc_anobjjoinentity").query(
                "id,entitynumber,entityalias,type,longnumber", new QFilter[]{new QFilter("anobj", "=", anObjId)});
        List<DynamicObject> sorted = new ArrayList<>(Arrays.asList(rows));
        // The key is true for non-main records and false sorts before true, so main records come
        // first. Ties are broken by longnumber in text order, so "1!10" comes before "1!2".
        sorted.sort(Comparator.comparing((DynamicObject dy) -> !"main".equals(dy.getString("type")))
                .thenComparing(dy -> dy.getString("longnumber")));
        return sorted;
    }
}
