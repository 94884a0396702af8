/*
 * Holds the name and description text of one score-earning rule as a plain data object, both
 * stored exactly as given.
 */
package com.fenvovel.ttx.data.protocol.beans;

/**
 * One rule of how scores are earned.
 */
public class BonusRuleBean {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
