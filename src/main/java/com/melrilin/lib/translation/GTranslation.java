package com.melrilin.lib.translation;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * Supported languages, in list order, with the codes put in the link. Every language of
     * {@link MTranslation} is here too, since the translation screen passes its choice to this
     * engine's link.
     */
    private static final Map<TranslationLanguage, String> LANGUAGE_CODES = new LinkedHashMap<TranslationLanguage, String>();
    static {
        LANGUAGE_CODES.put(TranslationLanguage.AFRIKAANS, "af");
        LANGUAGE_CODES.put(TranslationLanguage.ALBANIAN, "sq");
        LANGUAGE_CODES.put(TranslationLanguage.ARABIC, "ar");
        LANGUAGE_CODES.put(TranslationLanguage.ARMENIAN, "hy");
        LANGUAGE_CODES.put(TranslationLanguage.AZERBAIJANI, "az");
        LANGUAGE_CODES.put(TranslationLanguage.BASQUE, "eu");
        LANGUAGE_CODES.put(TranslationLanguage.BELARUSIAN, "be");
        LANGUAGE_CODES.put(TranslationLanguage.BENGALI, "bn");
        LANGUAGE_CODES.put(TranslationLanguage.BULGARIAN, "bg");
        LANGUAGE_CODES.put(TranslationLanguage.CATALAN, "ca");
        LANGUAGE_CODES.put(TranslationLanguage.CHINESE_SIMPLIFIED, "zh-CN");
        LANGUAGE_CODES.put(TranslationLanguage.CHINESE_TRADITIONAL, "zh-TW");
        LANGUAGE_CODES.put(TranslationLanguage.CROATIAN, "hr");
        LANGUAGE_CODES.put(TranslationLanguage.CZECH, "cs");
        LANGUAGE_CODES.put(TranslationLanguage.DANISH, "da");
        LANGUAGE_CODES.put(TranslationLanguage.DUTCH, "nl");
        LANGUAGE_CODES.put(TranslationLanguage.ENGLISH, "en");
        LANGUAGE_CODES.put(TranslationLanguage.ESTONIAN, "et");
        LANGUAGE_CODES.put(TranslationLanguage.FINNISH, "fi");
        LANGUAGE_CODES.put(TranslationLanguage.FRENCH, "fr");
        LANGUAGE_CODES.put(TranslationLanguage.GALICIAN, "gl");
        LANGUAGE_CODES.put(TranslationLanguage.GEORGIAN, "ka");
        LANGUAGE_CODES.put(TranslationLanguage.GERMAN, "de");
        LANGUAGE_CODES.put(TranslationLanguage.GREEK, "el");
        LANGUAGE_CODES.put(TranslationLanguage.HAITIAN_CREOLE, "ht");
        LANGUAGE_CODES.put(TranslationLanguage.HEBREW, "he");
        LANGUAGE_CODES.put(TranslationLanguage.HINDI, "hi");
        LANGUAGE_CODES.put(TranslationLanguage.HUNGARIAN, "hu");
        LANGUAGE_CODES.put(TranslationLanguage.ICELANDIC, "is");
        LANGUAGE_CODES.put(TranslationLanguage.INDONESIAN, "id");
        LANGUAGE_CODES.put(TranslationLanguage.IRISH, "ga");
        LANGUAGE_CODES.put(TranslationLanguage.ITALIAN, "it");
        LANGUAGE_CODES.put(TranslationLanguage.JAPANESE, "ja");
        LANGUAGE_CODES.put(TranslationLanguage.KOREAN, "ko");
        LANGUAGE_CODES.put(TranslationLanguage.LATIN, "la");
        LANGUAGE_CODES.put(TranslationLanguage.LATVIAN, "lv");
        LANGUAGE_CODES.put(TranslationLanguage.LITHUANIAN, "lt");
        LANGUAGE_CODES.put(TranslationLanguage.MACEDONIAN, "mk");
        LANGUAGE_CODES.put(TranslationLanguage.MALAY, "ms");
        LANGUAGE_CODES.put(TranslationLanguage.MALTESE, "mt");
        LANGUAGE_CODES.put(TranslationLanguage.NORWEGIAN, "no");
        LANGUAGE_CODES.put(TranslationLanguage.PERSIAN, "fa");
        LANGUAGE_CODES.put(TranslationLanguage.POLISH, "pl");
        LANGUAGE_CODES.put(TranslationLanguage.PORTUGUESE, "pt");
        LANGUAGE_CODES.put(TranslationLanguage.ROMANIAN, "ro");
        LANGUAGE_CODES.put(TranslationLanguage.RUSSIAN, "ru");
        LANGUAGE_CODES.put(TranslationLanguage.SERBIAN, "sr");
        LANGUAGE_CODES.put(TranslationLanguage.SLOVAK, "sk");
        LANGUAGE_CODES.put(TranslationLanguage.SLOVENIAN, "sl");
        LANGUAGE_CODES.put(TranslationLanguage.SPANISH, "es");
        LANGUAGE_CODES.put(TranslationLanguage.SWAHILI, "sw");
        LANGUAGE_CODES.put(TranslationLanguage.SWEDISH, "sv");
        LANGUAGE_CODES.put(TranslationLanguage.TAMIL, "ta");
        LANGUAGE_CODES.put(TranslationLanguage.TAGALOG, "tl");
        LANGUAGE_CODES.put(TranslationLanguage.TELUGU, "te");
        LANGUAGE_CODES.put(TranslationLanguage.THAI, "th");
        LANGUAGE_CODES.put(TranslationLanguage.TURKISH, "tr");
        LANGUAGE_CODES.put(TranslationLanguage.UKRAINIAN, "uk");
        LANGUAGE_CODES.put(TranslationLanguage.URDU, "ur");
        LANGUAGE_CODES.put(TranslationLanguage.VIETNAMESE, "vi");
        LANGUAGE_CODES.put(TranslationLanguage.WELSH, "cy");
        LANGUAGE_CODES.put(TranslationLanguage.YIDDISH, "yi");
    }

    public GTranslation() {
        super();
    }

    @Override
    public List<TranslationLanguage> getSupportedLanguage() {
        return new ArrayList<TranslationLanguage>(LANGUAGE_CODES.keySet());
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
        String fromCode = LANGUAGE_CODES.get(fromLang);
        String toCode = LANGUAGE_CODES.get(toLang);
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
