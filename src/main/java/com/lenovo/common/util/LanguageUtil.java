/*
 * Compares the default locale's language code, ignoring case, against fixed codes for English,
 * Thai, Russian, Chinese and Arabic. The locale is read on every call, so a language change is
 * seen straight away.
 */
package com.lenovo.common.util;

import java.util.Locale;

public class LanguageUtil {
   
    private static final String LANGUAGE_EN = "en";
    private static final String LANGUAGE_ACCENTED_EN = "zz";
    private static final String LANGUAGE_TH = "th";
    private static final String LANGUAGE_RU = "ru";
    private static final String LANGUAGE_ZH = "zh";
    private static final String LANGUAGE_AR = "ar";
    
    public static boolean isLanguageEN(){
       String language = Locale.getDefault().getLanguage().toString();
       // Also counts the "zz" code as English.
       return LANGUAGE_EN.equalsIgnoreCase(language) || LANGUAGE_ACCENTED_EN.equalsIgnoreCase(language);
    }
    
    public static boolean isLanguageTH(){
        String language = Locale.getDefault().getLanguage().toString();
        return LANGUAGE_TH.equalsIgnoreCase(language);
     }
    
    public static boolean isLanguageRU(){
        String language = Locale.getDefault().getLanguage().toString();
        return LANGUAGE_RU.equalsIgnoreCase(language);
     }
    
    public static boolean isLanguageZH(){
        // Only the language part is compared; region is ignored, so zh-TW and zh-CN both match.
        String language = Locale.getDefault().getLanguage().toString();
        return LANGUAGE_ZH.equalsIgnoreCase(language);
     }
    
    public static boolean isLanguageAR(){
        String language = Locale.getDefault().getLanguage().toString();
        return LANGUAGE_AR.equalsIgnoreCase(language);
     }

}
