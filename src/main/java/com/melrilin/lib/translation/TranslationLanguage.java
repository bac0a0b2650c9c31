/*
 * Lists the languages shared by the translation engines, each with a fixed integer code, and
 * converts between constants, codes and readable names. Codes run from -1 for UNKNOWN and 0 for
 * AUTO_DETECT upward. fromInt and fromName both walk values() in declaration order and return the
 * first match or null. fromName compares against getLanguageName output, so it pairs with that
 * method rather than with the raw constant name.
 */
package com.melrilin.lib.translation;

/**
 * Common list of languages used by all translation engines of this framework.
 * 
 */
public enum TranslationLanguage {
    UNKNOWN(-1),
    AUTO_DETECT(0),
    AFRIKAANS(1),
    ALBANIAN(2),
    AMHARIC(3),
    ARABIC(4),
    ARMENIAN(5),
    AZERBAIJANI(6),
    BASQUE(7),
    BELARUSIAN(8),
    BENGALI(9),
    BIHARI(10),
    BOSNIAN(11),
    BULGARIAN(12),
    CATALAN(13),
    CHEROKEE(14),
    CHINESE(15),
    CHINESE_SIMPLIFIED(16),
    CHINESE_TRADITIONAL(17),
    CROATIAN(18),
    CZECH(19),
    DANISH(20),
    DHIVEHI(21),
    DUTCH(22),
    ENGLISH(23),
    ESPERANTO(24),
    ESTONIAN(25),
    FILIPINO(26),
    FINNISH(27),
    FRENCH(28),
    GALICIAN(29),
    GEORGIAN(30),
    GERMAN(31),
    GREEK(32),
    GUARANI(33),
    GUJARATI(34),
    HAITIAN_CREOLE(35),
    HEBREW(36),
    HINDI(37),
    HMONG(38),
    HUNGARIAN(39),
    ICELANDIC(40),
    INDONESIAN(41),
    INUKTITUT(42),
    IRISH(43),
    ITALIAN(44),
    JAPANESE(45),
    KANNADA(46),
    KAZAKH(47),
    KHMER(48),
    KOREAN(49),
    KURDISH(50),
    KYRGYZ(51),
    LAOTHIAN(52),
    LATIN(53),
    LATVIAN(54),
    LITHUANIAN(55),
    MACEDONIAN(56),
    MALAY(57),
    MALAYALAM(58),
    MALTESE(59),
    MARATHI(60),
    MONGOLIAN(61),
    NEPALI(62),
    NORWEGIAN(63),
    ORIYA(64),
    PASHTO(65),
    PERSIAN(66),
    POLISH(67),
    PORTUGUESE(68),
    PUNJABI(69),
    ROMANIAN(70),
    RUSSIAN(71),
    SANSKRIT(72),
    SERBIAN(73),
    SINDHI(74),
    SINHALESE(75),
    SLOVAK(76),
    SLOVENIAN(77),
    SPANISH(78),
    SWAHILI(79),
    SWEDISH(80),
    TAJIK(81),
    TAMIL(82),
    TAGALOG(83),
    TELUGU(84),
    THAI(85),
    TIBETAN(86),
    TURKISH(87),
    UKRAINIAN(88),
    UKRANIAN(89),
    URDU(90),
    UZBEK(91),
    UIGHUR(92),
    VIETNAMESE(93),
    WELSH(94),
    YIDDISH(95);
    
    private int lang;
    
    TranslationLanguage(int lang) {
        this.lang = lang;
    }
    
    public int getLanguage() {
        return lang;
    }
    
    /**
     * The flag is set at the start and after each space, so only the first letter of each word is
     * upper-cased, turning CHINESE_SIMPLIFIED into "Chinese Simplified".
     */
    public String getLanguageName() {
        String strLang = name().replace("_", " ");
        int strSize = strLang.length();
        boolean isNeedToUpperCase = true;
        char curChar;
        StringBuffer strBuffer = new StringBuffer();
        
        for(int i = 0; i < strSize; i ++) {
            curChar = strLang.charAt(i);
            if (curChar == ' ') {
                strBuffer.append(curChar);
                isNeedToUpperCase = true;
            } else {
                if (isNeedToUpperCase) {
                    curChar = Character.toUpperCase(curChar);
                } else {
                    curChar = Character.toLowerCase(curChar);
                }
                strBuffer.append(curChar);
                isNeedToUpperCase = false;
            }
        }
        return strBuffer.toString();
    }
    
    /**
     * Linear search over all constants; for example fromInt(23) returns ENGLISH, fromInt(-1)
     * returns UNKNOWN and fromInt(500) returns null.
     */
    public static TranslationLanguage fromInt(int value) {
        for (TranslationLanguage tl : TranslationLanguage.values()) {
            if (tl.getLanguage() == value) {
                return tl;
            }
        }
        return null;
    }
    
    /**
     * langName must not be null, since equalsIgnoreCase is called on it. "chinese simplified"
     * matches CHINESE_SIMPLIFIED, but "CHINESE_SIMPLIFIED" does not, because the label has a space
     * where the constant has an underscore.
     */
    public static TranslationLanguage fromName(String langName) {
    	for (TranslationLanguage tl : TranslationLanguage.values()) {
    		if (langName.equalsIgnoreCase(tl.getLanguageName())) {
    			return tl;
    		}
    	}
    	return null;
    }
}
