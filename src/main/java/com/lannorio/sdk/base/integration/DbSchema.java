/*
 * Holds the table definitions that SdkGlobals.getDbHelper hands to DatabaseManager when it first
 * builds the database helper.
 */
package com.lannorio.sdk.base.integration;

public class DbSchema {

    /**
     * Each statement uses create table if not exists, so rerunning it leaves existing tables
     * untouched. The scenes table, used by SceneInfo, stores createtime as integer milliseconds;
     * the others use varchar.
     */
    public static final String[] createStatements = new String[]{
        "create table if not exists googleorder (orderid varchar(100) primary key, orderdata text not null, " +
                "ordersign text not null, createtime varchar not null, status varchar(10), ext1 varchar(100)," +
                " ext2 text);",
        "create table if not exists mdata_events (eventid integer primary key autoincrement, eventname text not null," +
                " eventcontent text not null, createtime varchar not null, eventtype integer," +
                "ext1 varchar(100), ext2 text);",
     "create table if not exists samsungorder (orderid varchar(100) primary key, samsung_product_info text not null," +
                "createtime varchar not null, status varchar(10), ext1 varchar(100), ext2 text);",
         "create table if not exists scenes (sceneid integer primary key autoincrement,reporttype integer, scenename text not null," +
                "createtime integer not null, duration integer,startflag integer,reportflag integer,ext1 varchar(100), ext2 text);",
    };

    /**
     * Empty, so DatabaseManager receives no drop statements.
     */
    public static final String[] dropStatements = new String[]{};

}
