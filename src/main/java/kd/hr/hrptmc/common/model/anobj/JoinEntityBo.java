/*
 * One entity joined into an analysis object: its join-entity record id, entity number, alias,
 * type (main or sub) and level in the join tree.
 */
package kd.hr.hrptmc.common.model.anobj;

/**
 * 分析对象连接实体
 */
public class JoinEntityBo {

    private Long id;
    private String entityNumber;
    private String entityAlias;
    private String type;
    private int level;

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

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
