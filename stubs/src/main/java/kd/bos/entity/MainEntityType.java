/*
 * Stand-in for the platform's entity metadata: the entity's number and name.
 */
package kd.bos.entity;

public class MainEntityType {

    private final String name;
    private final String displayName;

    public MainEntityType(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
