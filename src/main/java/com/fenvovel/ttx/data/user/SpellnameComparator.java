/*
 * Orders UserInfo objects by spell name, ignoring case. A null name sorts before a non-null one in
 * ascending order and after it in descending order, because each unequal result is multiplied by
 * ORDER_MASK.
 */
package com.fenvovel.ttx.data.user;

import java.util.Comparator;

public class SpellnameComparator implements Comparator<UserInfo>{
    private boolean isDesending = false;
    /**
     * 1 for ascending and -1 for descending; multiplying a result by it flips its sign.
     */
    private int ORDER_MASK = 1;
    
    public SpellnameComparator(boolean desending) {
        isDesending = desending;
        if (isDesending) {
            ORDER_MASK = -1;
        }
    }

    @Override
    public int compare(UserInfo lhs, UserInfo rhs) {
        if (lhs == rhs) {
            return 0;
        }
        String lhsStr = lhs.getUserInfoBean().getSpellName();
        String rhsStr = rhs.getUserInfoBean().getSpellName();
        
        if (lhsStr == null && rhsStr != null) {
            // For example, in descending order this gives -1 * -1 = 1, which puts the null name
            // last.
            return -1 * ORDER_MASK;
        } else if(lhsStr != null && rhsStr == null) {
            return 1 * ORDER_MASK;
        } else if(lhsStr == null && rhsStr == null){
            return 0;
        }
        
        return lhsStr.compareToIgnoreCase(rhsStr) * ORDER_MASK;
    }

}
