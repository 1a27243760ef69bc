/*
 * Stand-in for the HR base layer's group-field enum value: name and number.
 */
package kd.hr.hbp.common.workbench.model;

public class GroupFieldEnumInfo {

    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
