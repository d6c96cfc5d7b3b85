package com.lannorio.sdk.base.db;

import java.util.Timer;

/** The Samsung purchases not yet confirmed by the server, kept in the samsungorder table. */
public class PurchaseStore {
    public static Timer timer;
}
