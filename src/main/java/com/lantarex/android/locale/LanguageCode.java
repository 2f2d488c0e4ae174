/*
 * Enumerates supported languages, each holding a lowercase tag such as "pt-br"; toString returns
 * that tag, so string concatenation yields the tag rather than the constant name.
 */
package com.lantarex.android.locale;

public enum LanguageCode {
    DE("de"),
    EN_US("en-us"),
    ES("es"),
    ES_SP("es-sp"),
    FI("fi"),
    FR("fr"),
    IT("it"),
    NL("nl"),
    PT_BR("pt-br"),
    PT_PT("pt-pt"),
    SV_SE("sv-se"),
    TR("tr"),
    JA("ja"),
    ZH_HANS("zh-hans"),
    ZH("zh"),
    RU("ru");

    public final String code;

    LanguageCode(final String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
