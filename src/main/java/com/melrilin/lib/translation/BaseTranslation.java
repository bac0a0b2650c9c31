package com.melrilin.lib.translation;

import android.content.Context;

import java.util.List;

/**
 * Base class of the translation engines. {@link Translation} builds a new engine object on every
 * call, so whatever must outlive one call (such as a service key) is static in the engine.
 * 
 */
public abstract class BaseTranslation {
    /**
     * Error Description of the last call, null when it succeeded.
     */
    protected String errorDescription = null;

    /**
     * Get all languages which is supported.
     * 
     * @return {@link List}: of {@link TranslationLanguage}, never null
     */
    public abstract List<TranslationLanguage> getSupportedLanguage();

    /**
     * Fetch a new key for the engine's requests from its service.
     * 
     * @return true if successful
     */
    public abstract boolean updateKeyInfo();

    /**
     * Translate text
     * 
     * @param context
     *            : {@link Context}
     * @param fromLang
     *            : {@link TranslationLanguage}
     * @param toLang
     *            : {@link TranslationLanguage}
     * @param sourceData
     *            : text to translation
     * @return translated text, null on failure (see {@link #getErrorDescription()}).
     */
    public abstract String translate(Context context, TranslationLanguage fromLang,
            TranslationLanguage toLang, String sourceData);

    /**
     * Translate texts in one request.
     * 
     * @return translated texts in the order of sourceData, null on failure (see
     *         {@link #getErrorDescription()}).
     */
    public abstract String[] translate(Context context, TranslationLanguage fromLang,
            TranslationLanguage toLang, String[] sourceData);

    /**
     * 
     * @param context
     *            : {@link Context}
     * @param fromLang
     *            : {@link TranslationLanguage}
     * @param toLang
     *            : {@link TranslationLanguage}
     * @param sourceData
     *            : text to translation
     * @return link of the engine's web page translating the text, null on failure.
     */
    public abstract String getTranslateLink(Context context, TranslationLanguage fromLang,
            TranslationLanguage toLang, String sourceData);

    /**
     * @return the errorDescription
     */
    public String getErrorDescription() {
        return errorDescription;
    }
}
