package com.htc.ad.common;

import java.util.Locale;

public class LocaleProvider {
    private static final LocaleProvider instance = new LocaleProvider();

    public static LocaleProvider getInstance() {
        return instance;
    }

    /**
     * The default locale's language tag, such as "en-US".
     */
    public String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
