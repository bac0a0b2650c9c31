package com.melrilin.lib.translation;

import android.content.Context;

import com.melrilin.lib.R;
import com.melrilin.lib.applib.HttpDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Machine translation through the translation service at the string translation_service_link.
 * <p>
 * Key: GET &lt;link&gt;?fc=key answers {"status":0,"key":"..."}.<br>
 * Translation: POST to &lt;link&gt; of the form fields key, from, to and one text field per text
 * (UTF-8, URL-encoded) answers {"status":0,"texts":[...]}, the texts in request order.<br>
 * Any other status is an error described by "error"; status 1 means a missing or invalid key.
 * 
 */
public class MTranslation extends BaseTranslation {
    private static final int STATUS_OK = 0;

    /**
     * Supported languages, in list order, with the codes sent to the service.
     */
    static final Map<TranslationLanguage, String> LANGUAGE_CODES = new LinkedHashMap<TranslationLanguage, String>();
    static {
        LANGUAGE_CODES.put(TranslationLanguage.ARABIC, "ar");
        LANGUAGE_CODES.put(TranslationLanguage.CHINESE_SIMPLIFIED, "zh-CN");
        LANGUAGE_CODES.put(TranslationLanguage.CHINESE_TRADITIONAL, "zh-TW");
        LANGUAGE_CODES.put(TranslationLanguage.CZECH, "cs");
        LANGUAGE_CODES.put(TranslationLanguage.DANISH, "da");
        LANGUAGE_CODES.put(TranslationLanguage.DUTCH, "nl");
        LANGUAGE_CODES.put(TranslationLanguage.ENGLISH, "en");
        LANGUAGE_CODES.put(TranslationLanguage.FINNISH, "fi");
        LANGUAGE_CODES.put(TranslationLanguage.FRENCH, "fr");
        LANGUAGE_CODES.put(TranslationLanguage.GERMAN, "de");
        LANGUAGE_CODES.put(TranslationLanguage.GREEK, "el");
        LANGUAGE_CODES.put(TranslationLanguage.HEBREW, "he");
        LANGUAGE_CODES.put(TranslationLanguage.HINDI, "hi");
        LANGUAGE_CODES.put(TranslationLanguage.HUNGARIAN, "hu");
        LANGUAGE_CODES.put(TranslationLanguage.INDONESIAN, "id");
        LANGUAGE_CODES.put(TranslationLanguage.ITALIAN, "it");
        LANGUAGE_CODES.put(TranslationLanguage.JAPANESE, "ja");
        LANGUAGE_CODES.put(TranslationLanguage.KOREAN, "ko");
        LANGUAGE_CODES.put(TranslationLanguage.MALAY, "ms");
        LANGUAGE_CODES.put(TranslationLanguage.NORWEGIAN, "no");
        LANGUAGE_CODES.put(TranslationLanguage.POLISH, "pl");
        LANGUAGE_CODES.put(TranslationLanguage.PORTUGUESE, "pt");
        LANGUAGE_CODES.put(TranslationLanguage.ROMANIAN, "ro");
        LANGUAGE_CODES.put(TranslationLanguage.RUSSIAN, "ru");
        LANGUAGE_CODES.put(TranslationLanguage.SPANISH, "es");
        LANGUAGE_CODES.put(TranslationLanguage.SWEDISH, "sv");
        LANGUAGE_CODES.put(TranslationLanguage.THAI, "th");
        LANGUAGE_CODES.put(TranslationLanguage.TURKISH, "tr");
        LANGUAGE_CODES.put(TranslationLanguage.UKRAINIAN, "uk");
        LANGUAGE_CODES.put(TranslationLanguage.VIETNAMESE, "vi");
    }

    /**
     * Key carried by every translation request, shared by all instances; null until fetched.
     */
    private static String mKey = null;
    /**
     * Service address. updateKeyInfo has no Context, so it is taken from the Context of each
     * translation; until the first one, updateKeyInfo fails and translate fetches the key itself.
     */
    private static String mServiceLink = null;

    public MTranslation() {
        super();
    }

    @Override
    public List<TranslationLanguage> getSupportedLanguage() {
        return new ArrayList<TranslationLanguage>(LANGUAGE_CODES.keySet());
    }

    @Override
    public boolean updateKeyInfo() {
        errorDescription = null;
        if (mServiceLink == null) {
            errorDescription = "Error: Service address is not known yet!";
            return false;
        }
        JSONObject answer = request(mServiceLink + "?fc=key", null);
        if (answer == null || answer.optInt("status", -1) != STATUS_OK) return false;
        String key = answer.optString("key", "");
        if (key.length() == 0) {
            errorDescription = "Error: No key in the answer of the translation service!";
            return false;
        }
        mKey = key;
        return true;
    }

    @Override
    public String translate(Context context, TranslationLanguage fromLang,
            TranslationLanguage toLang, String sourceData) {
        String[] ret = translate(context, fromLang, toLang, new String[] { sourceData });
        return ret != null ? ret[0] : null;
    }

    @Override
    public String[] translate(Context context, TranslationLanguage fromLang,
            TranslationLanguage toLang, String[] sourceData) {
        errorDescription = null;
        String fromCode = LANGUAGE_CODES.get(fromLang);
        String toCode = LANGUAGE_CODES.get(toLang);
        if (fromCode == null || toCode == null) {
            errorDescription = "Error: Language is not supported!";
            return null;
        } else if (sourceData == null) {
            errorDescription = "Error: No text to translate!";
            return null;
        }
        mServiceLink = context.getString(R.string.translation_service_link);

        StringBuilder params = new StringBuilder("&from=" + fromCode + "&to=" + toCode);
        for (String text : sourceData) {
            params.append("&text=").append(encode(text));
        }
        // A missing key is fetched first.
        if (mKey == null && !updateKeyInfo()) return null;
        JSONObject answer = request(mServiceLink, "key=" + encode(mKey) + params);
        if (answer == null || answer.optInt("status", -1) != STATUS_OK) return null;

        JSONArray texts = answer.optJSONArray("texts");
        if (texts == null || texts.length() != sourceData.length) {
            errorDescription = "Error: Invalid answer of the translation service!";
            return null;
        }
        String[] ret = new String[texts.length()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = texts.optString(i);
        }
        return ret;
    }

    /**
     * The service has no web page: always null.
     */
    @Override
    public String getTranslateLink(Context context, TranslationLanguage fromLang,
            TranslationLanguage toLang, String sourceData) {
        errorDescription = "Error: Engine has no web page!";
        return null;
    }

    /**
     * GET (parameters null) or POST to the service. Returns its JSON answer, null when there is
     * none; errorDescription is set when the result is null or its status is not OK.
     */
    private JSONObject request(String link, String parameters) {
        String data = new HttpDownloader().downloadString(link, parameters, null);
        if (data == null) {
            errorDescription = "Error: Translation service is not available!";
            return null;
        }
        JSONObject answer;
        try {
            answer = new JSONObject(data);
        } catch (Exception e) {
            errorDescription = "Error: Invalid answer of the translation service!";
            return null;
        }
        int status = answer.optInt("status", -1);
        if (status != STATUS_OK) {
            errorDescription = answer.optString("error", "Error: Translation service status " + status);
        }
        return answer;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
