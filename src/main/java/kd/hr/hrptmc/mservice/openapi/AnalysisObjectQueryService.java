/*
 * Reads saved analysis objects back for open API callers: all ids, or the join entities and entity
 * relations of one or more objects. The relations are loaded through AnalyseObjectService and each
 * business object is flattened into a LinkedHashMap, so keys come out in a fixed order. The batch
 * method returns the same shape as the single query, plus an anObjId string for each entry.
 */
package kd.hr.hrptmc.mservice.openapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;

/**
 * 分析对象查询服务（简化封装层）
 * <p>
 * 通过 {@link AnalyseObjectService} 查询连接实体与实体关联关系，
 * 并转换为 Map 格式返回给 OpenAPI 调用方。
 * 同层级的写操作服务为 {@link AnalysisObjectCreator}。
 * </p>
 */
public class AnalysisObjectQueryService {

    private static final Log log = LogFactory.getLog(AnalysisObjectQueryService.class);

    // ========== 1. 查询全部分析对象ID列表 ==========

    /**
     * 查询所有分析对象ID
     *
     * @return 分析对象ID列表
     */
    public List<Long> queryAllAnObjIds() {
        log.info("AnalysisObjectQueryService.queryAllAnObjIds");
        // An empty QFilter array applies no filter, so every analysis object row is read and only
        // its id column is loaded.
        DynamicObjectCollection allAnObjs = QueryServiceHelper.query(
                "hrptmc_analyseobject", "id", new QFilter[0]);
        List<Long> anObjIds = new ArrayList<>(allAnObjs.size());
        for (DynamicObject dy : allAnObjs) {
            anObjIds.add(dy.getLong("id"));
        }
        log.info("AnalysisObjectQueryService.queryAllAnObjIds: count={}", anObjIds.size());
        return anObjIds;
    }

    // ========== 2. 查询单个分析对象的表关联关系 ==========

    /**
     * 查询单个分析对象的表关联关系
     *
     * @param anObjId 分析对象ID
     * @return 包含 joinEntities 和 entityRelations 的Map
     */
    public Map<String, Object> queryRelations(long anObjId) {
        log.info("AnalysisObjectQueryService.queryRelations: anObjId={}", anObjId);
        // Join entities and relations are loaded by two separate service calls for the same id.
        AnalyseObjectService service = AnalyseObjectService.getInstance();
        List<JoinEntityBo> joinEntities = service.queryAndAssembleJoinEntities(anObjId);
        List<EntityRelationBo> entityRelations = service.queryAndAssembleEntityRelations(anObjId);

        // Both lists are always present in the result, even when empty.
        Map<String, Object> result = new LinkedHashMap<>(16);
        result.put("joinEntities", convertJoinEntities(joinEntities));
        result.put("entityRelations", convertEntityRelations(entityRelations));
        log.info("AnalysisObjectQueryService.queryRelations: joinEntities={}, entityRelations={}",
                joinEntities.size(), entityRelations.size());
        return result;
    }

    // ========== 3. 批量查询多个分析对象的表关联关系 ==========

    /**
     * 批量查询多个分析对象的表关联关系
     *
     * @param anObjIds 分析对象ID列表
     * @return 结果Map列表，每个元素含 anObjId、joinEntities、entityRelations
     */
    public List<Map<String, Object>> queryBatchRelations(List<Long> anObjIds) {
        // anObjIds must not be null because its size is read right away; an empty list returns an
        // empty result list.
        log.info("AnalysisObjectQueryService.queryBatchRelations: anObjIds.size={}", anObjIds.size());
        AnalyseObjectService service = AnalyseObjectService.getInstance();
        // Results keep the order of the ids given; a repeated id is queried again and listed
        // again.
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        for (Long anObjId : anObjIds) {
            Map<String, Object> item = new LinkedHashMap<>(16);
            // The id is put in as a string, matching the anObjId returned on creation.
            item.put("anObjId", String.valueOf(anObjId));
            // Each id costs two service calls, so N ids means 2N lookups done one after another.
            List<JoinEntityBo> joinEntities = service.queryAndAssembleJoinEntities(anObjId);
            List<EntityRelationBo> entityRelations = service.queryAndAssembleEntityRelations(anObjId);
            item.put("joinEntities", convertJoinEntities(joinEntities));
            item.put("entityRelations", convertEntityRelations(entityRelations));
            resultList.add(item);
        }
        log.info("AnalysisObjectQueryService.queryBatchRelations: resultCount={}", resultList.size());
        return resultList;
    }

    /**
     * 将 JoinEntityBo 列表转换为 Map 列表
     */
    private List<Map<String, Object>> convertJoinEntities(List<JoinEntityBo> joinEntities) {
        // Each entity map holds id, entityNumber, entityAlias, type and level, in that key order.
        List<Map<String, Object>> result = new ArrayList<>(10);
        for (JoinEntityBo entity : joinEntities) {
            Map<String, Object> map = new LinkedHashMap<>(16);
            map.put("id", entity.getId());
            map.put("entityNumber", entity.getEntityNumber());
            map.put("entityAlias", entity.getEntityAlias());
            map.put("type", entity.getType());
            // level is copied from the business object as is; the stored long number is not
            // returned.
            map.put("level", entity.getLevel());
            result.add(map);
        }
        return result;
    }

    /**
     * 将 EntityRelationBo 列表转换为 Map 列表
     */
    private List<Map<String, Object>> convertEntityRelations(List<EntityRelationBo> relations) {
        List<Map<String, Object>> result = new ArrayList<>(10);
        for (EntityRelationBo relation : relations) {
            Map<String, Object> map = new LinkedHashMap<>(16);
            map.put("id", relation.getId());
            map.put("entityNumber", relation.getEntityNumber());
            map.put("joinEntityNumber", relation.getJoinEntityNumber());
            map.put("joinType", relation.getJoinType());

            // 转换连接条件列表
            List<Map<String, Object>> condList = new ArrayList<>(10);
            // A relation without conditions still gets an empty conditions list, never a null.
            if (relation.getConditions() != null) {
                for (JoinConditionBo cond : relation.getConditions()) {
                    Map<String, Object> condMap = new LinkedHashMap<>(16);
                    condMap.put("leftProp", cond.getLeftProp());
                    condMap.put("compareType", cond.getCompareType());
                    condMap.put("rightPropType", cond.getRightPropType());
                    condMap.put("rightProp", cond.getRightProp());
                    condMap.put("rightPropVal", cond.getRightPropVal());
                    condMap.put("logicType", cond.getLogicType());
                    condList.add(condMap);
                }
            }
            // All six condition keys are always written, including ones the condition does not
            // use, such as rightPropVal on a field condition.
            map.put("conditions", condList);
            result.add(map);
        }
        return result;
    }
}
