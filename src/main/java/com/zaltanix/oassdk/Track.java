/*
 * Turns game tracking events into OASIS platform log events. play fills the level table on first
 * use, then sends login as a fixed start event and sends levelUp only for levels found in the
 * table.
 */
package com.zaltanix.oassdk;

import android.util.Log;

import com.lannorio.sdk.OASISPlatform;

import java.util.HashMap;

public class Track {
    private static final String LOGIN="login";
    private static final String LEVEL_UP="levelUp";
    /**
     * Capacity 15 is only an initial size. initLevelUpMap puts 21 entries.
     */
    private static final HashMap<String ,String > LEVEL_MAP=new HashMap<>(15);
    /**
     * Stays false until the first play call fills LEVEL_MAP.
     */
    private static boolean s_isInited;
    private static void init(){
        initLevelUpMap();
        s_isInited=true;
    }

    static void play(String eventName,HashMap<String,String> params){
        if(!s_isInited){
            init();
        }
        switch (eventName){
            case LOGIN:
                dealLoginMsg();
                break;
            case LEVEL_UP:
                // The level is read from params under the event name itself, so a levelUp call
                // needs a "levelUp" key, and null params throw here.
                dealLevelUpMsg(params.get(eventName));
                break;
            default:
                Log.i(OasisSdk.TAG, "play wrong event: "+eventName);
                break;
        }

    }


    private static void initLevelUpMap(){
        //注：这里的key值一定要与Oasis的levelUp值一一对应！
        LEVEL_MAP.put("1","level1");
        // Only listed levels are reported. For example, level "5" finds no entry, so
        // dealLevelUpMsg sends nothing.
        LEVEL_MAP.put("4","level4");
        LEVEL_MAP.put("6","level6");
        LEVEL_MAP.put("10","level10");
        LEVEL_MAP.put("12","level12");
        LEVEL_MAP.put("15","level15");
        LEVEL_MAP.put("17","level17");
        LEVEL_MAP.put("18","level18");
        LEVEL_MAP.put("21","level21");
        LEVEL_MAP.put("22","level22");
        LEVEL_MAP.put("25","level25");
        LEVEL_MAP.put("27","level27");
        LEVEL_MAP.put("30","level30");
        LEVEL_MAP.put("34","level34");
        LEVEL_MAP.put("35","level35");
        LEVEL_MAP.put("39","level39");
        LEVEL_MAP.put("40","level40");
        LEVEL_MAP.put("45","level45");
        LEVEL_MAP.put("50","level50");
        LEVEL_MAP.put("60","level60");
        LEVEL_MAP.put("70","level70");
    }

    private static void dealLoginMsg(){
        Log.e(OasisSdk.TAG,"dealLoginMsg:");
        // Login is logged under the fixed name startg with null params and value 0.
        OASISPlatform.logEvent("startg", null, 0);
    }


    private static void dealLevelUpMsg(String level){
        String levelName = LEVEL_MAP.get(level);
        if (null != levelName) {
            Log.e(OasisSdk.TAG, "level up:"+levelName);
            // Level events pass value 1, where login passes 0.
            OASISPlatform.logEvent(levelName, null, 1);
        }
    }
}
