/*
 * Formats a millisecond timestamp as a medium-style date and time in the language chosen in
 * GlobalConfig.
 */
package com.lannorio.sdk.base.integration;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间匹配器
 */
public class DateFormatter {

    /**
     * 根据区域格式化时间
     */
    public static String formatDateTime(Context act, Long time) {
        String lang = GlobalConfig.getInstance().language;
        // Both "tw" and "zh" resolve to the language code "zh". The Locale is built from the
        // language alone, so no country-specific format is chosen.
        if("tw".equals(lang)){
            lang = Locale.TAIWAN.getLanguage();
        }else if("zh".equals(GlobalConfig.getInstance().language)){
            lang = Locale.SIMPLIFIED_CHINESE.getLanguage();
        }
        Locale locale = new Locale(lang);

        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).format(date(time));
    }

    private static Date date(long time) {
        return new Date(time);
    }

}
