/*
 * One relation of an analysis object: the entity and the joined entity by number, the join type
 * and the join conditions in order.
 */
package kd.hr.hrptmc.common.model.anobj;

import java.util.List;

import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;

/**
 * 分析对象实体关联关系
 */
public class EntityRelationBo {

    /**
     * Id of the relation record itself, not of either entity.
     */
    private Long id;
    /**
     * Both numbers come from the join entities of the same analysis object, and either can be null
     * when its id matches none.
     */
    private String entityNumber;
    private String joinEntityNumber;
    /**
     * WorkBenchService keeps unmatched main rows only for the value "LeftJoin"; any other value
     * drops them.
     */
    private String joinType;
    /**
     * Ordered by seq. Each condition's logictype decides how the following condition is attached
     * when WorkBenchService evaluates the list.
     */
    private List<JoinConditionBo> conditions;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getJoinEntityNumber() {
        return joinEntityNumber;
    }

    public void setJoinEntityNumber(String joinEntityNumber) {
        this.joinEntityNumber = joinEntityNumber;
    }

    public String getJoinType() {
        return joinType;
    }

    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    public List<JoinConditionBo> getConditions() {
        return conditions;
    }

    public void setConditions(List<JoinConditionBo> conditions) {
        this.conditions = conditions;
    }
}
