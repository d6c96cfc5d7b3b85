/*
 * Keeps Samsung purchases in a local table through SdkGlobals' database helper, keyed by purchase
 * id. save writes one row per purchase with its JSON, the current time and status "0". getAll
 * rebuilds PurchaseVo objects from the JSON column, oldest createtime first. contains and delete
 * look rows up by that same id.
 */
package com.lannorio.sdk.base.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lannorio.sdk.base.integration.SdkGlobals;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The Samsung purchases not yet confirmed by the server, kept in the samsungorder table as their
 * JSON form.
 */
public class PurchaseStore {
    private static final String TABLE = "samsungorder";

    public static Timer timer;

    public static List<PurchaseVo> getAll() {
        List<PurchaseVo> list = new ArrayList<PurchaseVo>();
        Cursor cursor = SdkGlobals.getDbHelper().queryOrdered(TABLE, new String[]{"samsung_product_info"}, "createtime", null);
        // With no cursor the result is an empty list, not null.
        if (cursor == null) {
            return list;
        }
        try {
            // queryOrdered has already moved to the first row.
            if (cursor.getCount() > 0) {
                do {
                    // Any exception while reading ends the loop, and the rows already added are
                    // still returned.
                    list.add(new PurchaseVo(cursor.getString(0)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return list;
    }

    public static boolean contains(String purchaseId) {
        Cursor cursor = SdkGlobals.getDbHelper().queryFull(TABLE, new String[]{"orderid"}, "orderid=?",
                new String[]{purchaseId}, null, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            // Saving the same id twice leaves two rows, and this is still just true.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public static void save(PurchaseVo purchase) {
        ContentValues values = new ContentValues();
        values.put("orderid", purchase.getPurchaseId());
        values.put("samsung_product_info", purchase.getJsonString());
        // Stored as text in epoch milliseconds; getAll sorts on this column.
        values.put("createtime", String.valueOf(System.currentTimeMillis()));
        values.put("status", "0");
        SdkGlobals.getDbHelper().insert(TABLE, values);
    }

    /** Returns the number of rows removed. */
    public static int delete(String purchaseId) {
        // Zero when no row has this id.
        return SdkGlobals.getDbHelper().delete(TABLE, "orderid=?", new String[]{purchaseId});
    }
}
