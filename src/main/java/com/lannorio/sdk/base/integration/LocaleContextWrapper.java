/*
 * Builds a Context whose resources use a language chosen by code. "tw" and "zh" map to the Taiwan
 * and simplified Chinese locales, and any other code becomes a language-only Locale. As a side
 * effect, applyLocale records the locale's country in GlobalConfig.
 */
package com.lannorio.sdk.base.integration;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * 自定义语言包装上下文，
 */
public class LocaleContextWrapper extends ContextWrapper
{

    public LocaleContextWrapper(Context base)
    {
        super(base);
    }

    // 封装语言的包装上下文
    public static LocaleContextWrapper wrapWithLanguage(Context context, String lan)
    {
        if ("tw".equals(lan))
        {
            return applyLocale(context,Locale.TAIWAN);
        }
        else if ("zh".equals(lan))
        {
            return applyLocale(context,Locale.SIMPLIFIED_CHINESE);
        }
        else
        {
            // A language-only Locale has an empty country, so localeCountry becomes an empty
            // string on this branch.
            return applyLocale(context,new Locale(lan));
        }
    }

    // 设置locale
    private static LocaleContextWrapper applyLocale(Context context,Locale locale)
    {
        GlobalConfig.getInstance().localeCountry = locale.getCountry();

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        // From API 24 the configuration is applied to a new context from
        // createConfigurationContext. Older versions change the base context's own Resources in
        // place through updateConfiguration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            LocaleList localeList = SdkGlobals.getLocaleList();
            if (localeList != null)
            {
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
            }
            configuration.setLocale(locale);

            context = context.createConfigurationContext(configuration);
        }
        else
        {
            configuration.locale = locale;
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        }

        LocaleContextWrapper container = new LocaleContextWrapper(context);
        // Drops cached layout resources so they are loaded again under the new configuration.
        container.getResources().flushLayoutCache();

        return container;
    }
}
