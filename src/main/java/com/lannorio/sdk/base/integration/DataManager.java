package com.lannorio.sdk.base.integration;

/** Holder of the SDK's shared data, one per process. */
public class DataManager {
    private static final DataManager instance = new DataManager();

    public static DataManager getInstance() {
        return instance;
    }
}
