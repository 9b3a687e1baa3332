/*
 * Normalizes display strings and paths: it substitutes a placeholder for missing text, flattens
 * line breaks to spaces, truncates, splits or rejoins on whitespace, and strips spaces and tabs.
 */
package com.minenia.MentalFitness.utils;

import java.util.regex.Pattern;

public class StringUtils {
    public static String checkString(String str) {
        return checkString(str, -1);
    }

    /**
     * null or "" becomes "NO_INFO". Otherwise, line breaks are flattened before truncating, so the
     * limit counts characters of the flattened text. A count of zero or below means no truncation.
     */
    public static String checkString(String str, int count) {
        String corectStr ;

        if (str == null || str.equals("")) {
            corectStr = "NO_INFO";
        }else{
            corectStr = makePlain(str);
            corectStr = upString(corectStr, count);
        }

        return corectStr;
    }
    
    /**
     * For example, upString("abcdef", 4) gives "abcd", and a limit longer than the text keeps it
     * whole.
     */
    public static String upString(String text, int limit) {
        if(limit > 0){
            text = text.substring(0, Math.min(text.length(), limit));
        }
        return text;
    }
    
    
    public static String makePlain(String str) {
        String corectStr;
        // Each run of consecutive CR/LF characters becomes one space, so "a\r\nb" gives "a b".
        // Only the pattern's source string is used, and replaceAll compiles it again.
        Pattern p = Pattern.compile("([\r\n])+", Pattern.MULTILINE);
        corectStr = str.replaceAll(p.pattern(), " ");

        return corectStr;
    }
    
    public static String[] splitPhraseIntoWords(String str){
        // Leading whitespace yields an empty first element: " a b" splits into "", "a" and "b".
        String[] arr = str.split("\\s+");
        return arr;
    }
    
    public static String insertTextBetweenWordsInPhrase(String str, String insertedText){
        String corectStr = str.replaceAll("\\s+", insertedText);
        return corectStr;
    }
    
    /**
     * Line breaks become spaces, which removeSpaces then deletes, so "my\nfile name" becomes
     * "myfilename".
     */
    public static String makeCorrectPath(String path){
        String cPath = makePlain(path);
        cPath = removeSpaces(cPath);
        return cPath;
    }
    
    /**
     * Removes only literal spaces and tabs; other whitespace stays.
     */
    public static String removeSpaces(String str){
        str = str.replaceAll(" ", "");
        str = str.replaceAll("\t", "");
        return str;
    }
}
