/*
 * Shared base that gives subclasses one content authority, the _id key name and two required
 * methods.
 */
package com.selvivo.database.table;

 /**
 *
 *  数据库基表
 * 
 */
public abstract class Table {
    public final static String AUTHORITY = "com.selvivo.activity";
    public final static String ID = "_id";
    public abstract String getTableName();
    public abstract String getCreateTableSql();
}
