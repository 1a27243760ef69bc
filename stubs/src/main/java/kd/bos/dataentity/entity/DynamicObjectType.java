/*
 * Stand-in for the platform's DynamicObjectType: only the entity or entry name a record belongs to.
 */
package kd.bos.dataentity.entity;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
