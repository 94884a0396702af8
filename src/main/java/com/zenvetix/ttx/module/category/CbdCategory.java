/*
 * A node in the district/business-circle tree built by loadCbdCategory: a name, a code and a child
 * list that is created when the first child is added.
 */
package com.zenvetix.ttx.module.category;

import java.util.ArrayList;
import java.util.List;

public class CbdCategory {

    private String name;

    private String code;

    private List<CbdCategory> children;

    private boolean isHasChildren = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The list is created on the first add, so getChildren returns null for a leaf. isHasChildren
     * becomes true then and never goes back to false.
     */
    public void add(CbdCategory subCate) {
        if (children == null) {
            children = new ArrayList<CbdCategory>();
            isHasChildren = true;
        }
        children.add(subCate);
    }

    public List<CbdCategory> getChildren() {
        return children;
    }

    public boolean isHasChildren() {
        return isHasChildren;
    }

    @Override
    public String toString() {
        return "BusinessCircle [name=" + name + "] [code=" + code + "]  [isHasChildren="
                + isHasChildren + "]";
    }

}
