/*
 * Gives a table's name and the SQL that creates and drops it.
 */
package com.fenvovel.ttx.data.store.impl;

public interface IDatabaseTable {

     abstract String getCreateSQL();
     
     abstract String getDropSQL();
     
     abstract String getTableName();

}
