package com.melrilin.lib.translation;

import android.content.Context;

import java.util.List;

/**
 * Use this class to translate text.
 * 
 */
public class Translation {
    /**
     * Error Description
     */
    protected String errorDescription = null;
    
    public Translation() {
        super();
    }
    
    /**
     * Get translation object which is supported.
     * 
     * @param te
     *            : {@link TranslationEngine}
     * @return translation object which is supported
     */
    public BaseTranslation getTranslation(TranslationEngine te) {
        // Builds a new engine object on every call. Any other value, including null, yields null
        // and sets errorDescription, which callers then read.
        BaseTranslation bt = null;
        if (te == TranslationEngine.GOOGLE_ENGINE) {
            bt = new GTranslation();
        } else if (te == TranslationEngine.BING_ENGINE) {
            bt = new MTranslation();
        } else {
            errorDescription = "Error: Engine is not supported!";
        }

        return bt;
    }
    
    /**
     * Get all languages which is supported.
     * 
     * @param te
     *            : {@link TranslationEngine}
     * @return {@link List}: of {@link TranslationLanguage}
     */
    public List<TranslationLanguage> getSupportedLanguage(TranslationEngine te) {
        // Unlike translate, this does not clear errorDescription first, so a message from an
        // earlier call can remain after a successful lookup.
        List<TranslationLanguage> supported_languages = null;
        BaseTranslation bt = getTranslation(te);
        if (bt != null) {
            supported_languages = bt.getSupportedLanguage();
        } else {
            errorDescription = "Error: Engine is not supported!";
        }

        return supported_languages;
    }
    
    /**
     * Update the key info of the given engine.
     * 
     * @param te
     *            : {@link TranslationEngine}
     * @return true if successful
     */
    public boolean updateKeyInfo(TranslationEngine te) {
        boolean ret = false;
        BaseTranslation bt = getTranslation(te);
        if (bt != null) {
            ret = bt.updateKeyInfo();
        } else {
            errorDescription = "Error: Engine is not supported!";
        }

        return ret;
    }
    
    /**
     * @return the errorDescription
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Translate text
     * 
     * @param te
     *            : {@link TranslationEngine}
     * @param context
     *            : {@link Context}
     * @param fromLang
     *            : {@link TranslationLanguage}
     * @param toLang
     *            : {@link TranslationLanguage}
     * @param sourceData
     *            : text to translation
     * @return translated text.
     */
    public String translate(TranslationEngine te, Context context, TranslationLanguage fromLang,
            TranslationLanguage toLang, String sourceData) {
        String ret = null;
        // Cleared before getTranslation so an unsupported engine still leaves its own message, and
        // a stale error from an earlier call is never reported.
        errorDescription = null;
        BaseTranslation bt = getTranslation(te);
        if (bt != null) {
            ret = bt.translate(context, fromLang, toLang, sourceData);
            // Mirrors the engine's own error state, which may be null after a successful call.
            errorDescription = bt.getErrorDescription();
        }

        return ret;
    }

    /**
     * Same flow as the single-string overload, applied to an array of texts in one engine call.
     */
    public String[] translate(TranslationEngine te, Context context, TranslationLanguage fromLang,
            TranslationLanguage toLang, String[] sourceData) {
        String[] ret = null;
        errorDescription = null;
        BaseTranslation bt = getTranslation(te);
        if (bt != null) {
            ret = bt.translate(context, fromLang, toLang, sourceData);
            errorDescription = bt.getErrorDescription();
        }

        return ret;
    }

    /**
     * 
     * @param te
     *            : {@link TranslationEngine}
     * @param context
     *            : {@link Context}
     * @param fromLang
     *            : {@link TranslationLanguage}
     * @param toLang
     *            : {@link TranslationLanguage}
     * @param sourceData
     *            : text to translation
     * @return link to browse.
     */
    public String getTranslateLink(TranslationEngine te, Context context,
            TranslationLanguage fromLang, TranslationLanguage toLang, String sourceData) {
        String ret = null;
        errorDescription = null;
        BaseTranslation bt = getTranslation(te);
        if (bt != null) {
            ret = bt.getTranslateLink(context, fromLang, toLang, sourceData);
            errorDescription = bt.getErrorDescription();
        }

        return ret;
    }
}
