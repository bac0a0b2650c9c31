/*
 * Maps each translation engine to a fixed integer code and back, and turns the constant name into
 * a display label. fromInt scans values() for the code and returns null when none matches, so an
 * unknown stored code yields null rather than an exception.
 */
package com.melrilin.lib.translation;

import android.content.Context;

/**
 * Supported translation engines.
 * 
 */
public enum TranslationEngine {
    GOOGLE_ENGINE(0), BING_ENGINE(1);
    
    private int engine;
    
    TranslationEngine(int engine) {
        this.engine = engine;
    }
    
    public int getEngine() {
        return engine;
    }
    
    public static TranslationEngine fromInt(int value) {
        for (TranslationEngine te : TranslationEngine.values()) {
            if (te.getEngine() == value) {
                return te;
            }
        }
        return null;
    }

    /**
     * Underscores become spaces, then only the first letter of each word is upper-cased and the
     * rest lower-cased, so GOOGLE_ENGINE yields "Google Engine".
     */
    public String getEngineName(Context context) {
        String strEngine = name().replace("_", " ");
        int strSize = strEngine.length();
        boolean isNeedToUpperCase = true;
        char curChar;
        StringBuffer strBuffer = new StringBuffer();
        
        for(int i = 0; i < strSize; i ++) {
            curChar = strEngine.charAt(i);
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
}
