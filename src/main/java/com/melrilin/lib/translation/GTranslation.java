package com.melrilin.lib.translation;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Web page translation: this engine only builds the link of a translate web page for a text,
 * which a browser opens. It sends no request, so it needs no key and translates nothing itself.
 * 
 */
public class GTranslation extends BaseTranslation {
    /**
     * Web page taking the source code, the target code and the URL-encoded text.
     */
    private static final String WEB_LINK = "https://translate.google.com/?sl=%s&tl=%s&text=%s";

    public GTranslation() {
        super();
    }

    @Override
    public List<TranslationLanguage> getSupportedLanguage() {
        return new ArrayList<TranslationLanguage>(MTranslation.LANGUAGE_CODES.keySet());
    }

    /**
     * No request is sent, so there is no key to fetch: always true.
     */
    @Override
    public boolean updateKeyInfo() {
        errorDescription = null;
        return true;
    }

    /**
     * Not done by this engine (see {@link #getTranslateLink}): always null.
     */
    @Override
    public String translate(Context context, TranslationLanguage fromLang,
            TranslationLanguage toLang, String sourceData) {
        errorDescription = "Error: Engine only gives a web page link!";
        return null;
    }

    /**
     * Not done by this engine (see {@link #getTranslateLink}): always null.
     */
    @Override
    public String[] translate(Context context, TranslationLanguage fromLang,
            TranslationLanguage toLang, String[] sourceData) {
        errorDescription = "Error: Engine only gives a web page link!";
        return null;
    }

    @Override
    public String getTranslateLink(Context context, TranslationLanguage fromLang,
            TranslationLanguage toLang, String sourceData) {
        errorDescription = null;
        String fromCode = MTranslation.LANGUAGE_CODES.get(fromLang);
        String toCode = MTranslation.LANGUAGE_CODES.get(toLang);
        if (fromCode == null || toCode == null) {
            errorDescription = "Error: Language is not supported!";
            return null;
        }
        try {
            String text = URLEncoder.encode(sourceData == null ? "" : sourceData, "UTF-8");
            return String.format(WEB_LINK, fromCode, toCode, text);
        } catch (Exception e) {
            errorDescription = "Error: " + e.getMessage();
            return null;
        }
    }
}
