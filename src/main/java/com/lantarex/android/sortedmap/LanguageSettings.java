package com.lantarex.android.sortedmap;

import java.util.Locale;

public final class LanguageSettings {
    private LanguageSettings() { }

    /** The device's language code, e.g. "en" or "de". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
