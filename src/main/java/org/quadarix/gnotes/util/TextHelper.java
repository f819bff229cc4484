/*
 * Static string helpers with no state of their own. They escape note text to and from a small HTML
 * entity set and rewrite quoted names in address strings. They also provide case-insensitive
 * search and comparison, word counting, lenient number parsing, and lookups in Android resources
 * and bundles. toHtml and fromHtml form a pair, and RstoreResponseParser uses fromHtml to decode
 * note content.
 */
package org.quadarix.gnotes.util;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quadarix.gnotes.analytics.AppLog;

/**
 * The calculating and formatting for texts. both ui layout and data.
 */
public class TextHelper {

    private static final String TAG = TextHelper.class.getSimpleName();

    public static boolean isValidEmail(String email) {
        boolean ret = false;
        Pattern patEmail = Pattern.compile("^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9]"
                + "[\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$");
        Matcher m = patEmail.matcher(email);
        if (m.matches()) {
            ret = true;
        }
        return ret;
    }

    /**
     * Escape the single quote that is located within the text argument for the SQL statement.
     * 
     * @param text
     *            The display text.
     * @return The text after escaping single quotes.
     */
    public static String escapeSqlQuotes(String text) {
        // Finds each quote from the last cut point, copies the text before it and writes two
        // quotes in its place, so "it's" becomes "it''s". The final branch copies the rest.
        if (text != null) {
            StringBuffer buffer = new StringBuffer(text.length());
            int start = 0;
            int end = -1;
            while (true) {
                end = text.indexOf("'", start);
                if (end == -1) {
                    buffer.append(text.substring(start));
                    break;
                }

                buffer.append(text.substring(start, end)).append("''");
                start = end + "'".length();
            }
            return buffer.toString();
        }
        return null;
    }

    /**
     * Encodes one character at a time, so every space becomes its own &ensp; and a newline becomes
     * <br>. For example, "a<b\n" gives "a&lt;b<br>", which fromHtml turns back into "a<b\n". Null
     * or empty input gives an empty string.
     */
    public static String toHtml(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        char[] ca = content.toCharArray();
        for (char c : ca) {
            if (c == ' ') {
                buffer.append("&ensp;");
            } else if (c == '\u3000') {
                buffer.append("&emsp;");
            } else if (c == '<') {
                buffer.append("&lt;");
            } else if (c == '>') {
                buffer.append("&gt;");
            } else if (c == '&') {
                buffer.append("&amp;");
            } else if (c == '"') {
                buffer.append("&quot;");
            } else if (c == '\u00a9') {
                buffer.append("&copy;");
            } else if (c == '\u00ae') {
                buffer.append("&reg;");
            } else if (c == '\u2122') {
                buffer.append("\u2122");
            } else if (c == '\u00d7') {
                buffer.append("&times;");
            } else if (c == '\u00f7') {
                buffer.append("&divide;");
            } else if (c == '\n') {
                buffer.append("<br>");
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Raw newlines are dropped before <br> is expanded, so line breaks in the result come only
     * from <br> tags.
     */
    public static String fromHtml(String content) {
        // &amp; is decoded after &lt; and &gt;, so "&amp;lt;" becomes "&lt;" and is not decoded
        // again. The input must not be null.
        return content.replace("\n", "")
                .replace("<br>", "\n")
                .replace("&ensp;", " ")
                .replace("&emsp;", "\u3000")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&copy;", "\u00a9")
                .replace("&reg;", "\u00ae")
                .replace("\u2122", "\u2122")
                .replace("&times;", "\u00d7")
                .replace("&divide;", "\u00f7")
                .replace("&amp;", "&");
    }

    public static String removeEmailDecorations(String email) {
        return email.replace("<", "").replace("@email.android.com>", "");
    }

    public static String removeEmailDecorationsLegacy(String email) {
        return email.replace("<", "").replace("@email.android.com>", "");
    }

    /**
     * Encodes the chars as ISO-8859-1 bytes and decodes those bytes as UTF-8. This repairs text
     * whose UTF-8 bytes were read one byte per char. Chars above U+00FF become '?' before
     * decoding. Null or empty input returns an empty string.
     */
    public static String toUtf8(String from) {
        try {
            if (TextUtils.isEmpty(from)) {
                from = "";
            } else {
                from = new String(from.getBytes("ISO-8859-1"), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            AppLog.error("toUtf8", e.getMessage(), e);
        }
        return from;
    }

    /**
     * Runs three patterns in turn. @"Name"<addr> becomes Name. @"Name" followed by another
     * character becomes Name and keeps that character, hence end - 1. @"Name" at the very end
     * becomes Name.
     */
    public static SpannableStringBuilder toNameSpannable(String from) {
        if (TextUtils.isEmpty(from)) {
            return new SpannableStringBuilder("");
        }
        String[] patterns = new String[] { "@\"([^\"]*)\"<([^>]*)>", "@\"([^\"]*)\"[^<]",
                "@\"([^\"]*)\"$" };
        SpannableStringBuilder text = new SpannableStringBuilder(from);
        for (String pattern : patterns) {
            Matcher m = Pattern.compile(pattern).matcher(text);
            // Counts characters removed by earlier replacements in this pass. For @"Bob"<b@x>, 11
            // chars become Bob, so offset grows by 8.
            int offset = 0;
            while (m.find()) {
                String name = m.group(1);
                int end = m.end();
                if ("@\"([^\"]*)\"[^<]".equals(pattern)) {
                    end = m.end() - 1;
                }
                text.replace(m.start() - offset, end - offset, name);
                offset += end - m.start() - name.length();
            }
        }
        return text;
    }

    /**
     * Applies the same rewrite as toNameSpannable but returns a String: @"Al" hi becomes Al hi.
     */
    public static String stripQuotedNames(String from) {
        if (TextUtils.isEmpty(from)) {
            return "";
        }

        String[] patterns = new String[] { "@\"([^\"]*)\"<([^>]*)>", "@\"([^\"]*)\"[^<]",
                "@\"([^\"]*)\"$" };
        StringBuffer text = new StringBuffer(from);
        for (String pattern : patterns) {
            Matcher m = Pattern.compile(pattern).matcher(text);
            int offset = 0;
            while (m.find()) {
                String name = m.group(1);
                int end = m.end();
                if ("@\"([^\"]*)\"[^<]".equals(pattern)) {
                    end = m.end() - 1;
                }
                text.replace(m.start() - offset, end - offset, name);
                offset += end - m.start() - name.length();
            }
        }
        return text.toString();
    }

    /**
     * Tries each index from start upward with case-insensitive regionMatches, so ("Hello", "LL",
     * 0) gives 2. A start past the end gives -1.
     */
    public static int indexOfIgnoreCase(String who, String what, int start) {
        if (TextUtils.isEmpty(who) || TextUtils.isEmpty(what)) {
            return -1;
        }
        if (start >= who.length() && what.equals("")) {
            return who.length();
        }

        for (int i = start; i < who.length(); ++i) {
            if (who.regionMatches(true, i, what, 0, what.length())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Walks down from from, so a match may begin at from itself. ("abcabc", "BC", 5) gives 4.
     */
    public static int lastIndexOfIgnoreCase(String who, String what, int from) {
        if (TextUtils.isEmpty(who) || TextUtils.isEmpty(what)) {
            return -1;
        }
        if (from <= 0 && what.equals("")) {
            return 0;
        }

        // Index 0 is checked too, so a match at the start of the string is found.
        for (int i = from; i >= 0; --i) {
            if (who.regionMatches(true, i, what, 0, what.length())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Counts one word per whitespace-separated token, after turning "- " into a space and dropping
     * two marker characters. In a token, each listed-range character after the first adds one, so
     * three such characters count as three words. Any exception yields 0.
     */
    public static int countWords(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        }
        int wordsCount;
        try {
            Pattern patCn = Pattern
                    .compile("[\u4e00-\u9fbf|\u30a0-\u30ff|\u3040-\u309f|\u1100-\u11ff]");
            content = content.replace("- ", " ").replace("\u25aa", "").replace("\u25ab", "").trim();
            String contents[] = content.split("\\s+");
            wordsCount = contents.length;
            int cnWordsCount;
            Matcher m;
            for (String c : contents) {
                m = patCn.matcher(c);
                cnWordsCount = 0;
                while (m.find()) {
                    if (cnWordsCount > 0) {
                        // the first cn char is considered as part of the same
                        // world with English letters separated with whitespace.
                        wordsCount++;
                    }
                    cnWordsCount++;
                }
            }
        } catch (Exception e) {
            AppLog.warn(TAG, "calculateTextWordsCount failed, error = " + e.getMessage());
            wordsCount = 0;
        }
        if (wordsCount < 0) {
            wordsCount = 0;
        }
        return wordsCount;
    }

    /**
     * A null source gives false. A null target throws from String.contains.
     */
    public static boolean contains(String sourceString, String targetString) {
        return sourceString != null && sourceString.contains(targetString);
    }

    /**
     * A null equals only another null; otherwise both sides are lowercased in the default locale
     * and compared.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == null) {
            return b == null;
        } else if (b == null) {
            return false;
        } else {
            // With Java String, (null == "" is false) and (null.equals("") would
            // raise exception)
            if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
                return true;
            }
            return TextUtils.equals(a.toLowerCase(), b.toLowerCase());
        }
    }

    /**
     * Null or empty gives 0 without logging. Text such as "12x", or a number outside the long
     * range, is logged and gives 0.
     */
    public static long parseLong(String longValue) {
        long result = 0;
        if (TextUtils.isEmpty(longValue)) {
            return result;
        }
        try {
            result = Long.valueOf(longValue);

        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Follows the same rules as parseLong, but for int.
     */
    public static int parseInt(String intValue) {
        int result = 0;
        if (TextUtils.isEmpty(intValue)) {
            return result;
        }
        try {
            result = Integer.valueOf(intValue);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Behaves like parseInt: unparsable text is logged and gives 0.
     */
    public static int parseIntOrZero(String intValue) {
        int result = 0;
        if (TextUtils.isEmpty(intValue)) {
            return result;
        }
        try {
            result = Integer.valueOf(intValue);
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Returns true at the first of nine reserved path characters. Empty input gives false; null
     * throws.
     */
    public static boolean hasInvalidFileNameChar(String input) {
        boolean result = false;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '\\' || c == '/' || c == '"' || c == ':' || c == '*' || c == '?' || c == '<'
                    || c == '>' || c == '|') {
                result = true;
                break;
            }
        }

        return result;
    }

    public static String getEmailDomain(String email) {
        String domain = "";
        if (!TextUtils.isEmpty(email) && email.contains("@")) {
            try {
                domain = email.substring(email.lastIndexOf("@") + 1, email.length());
            } catch (Exception e) {
                AppLog.error(TAG, e.getMessage(), e);
            }
        }
        return domain;
    }

    /**
     * Drops one final character only when it equals the whole charSequence, so ("a,,", ",") gives
     * "a,".
     */
    public static String removeTrailing(String text, CharSequence charSequence) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        if (TextUtils.equals(text, charSequence)) {
            return "";
        }
        try {
            int length = text.length();
            String lastChar = text.substring(length - 1, length);
            if (TextUtils.equals(lastChar, charSequence)) {
                int textLength = length - 1;
                text = text.substring(0, Math.max(textLength, 0));
            }
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
        }
        return text;
    }

    /**
     * A call with no arguments counts as empty and returns true.
     */
    public static boolean isAnyEmpty(String... str) {
        if (str.length == 0) {
            return true;
        }
        for (String s : str) {
            if (TextUtils.isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null and empty both map to "", so equalsLocaleUpperCase treats them as equal.
     */
    private static String toUpperCaseLocale(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.toUpperCase(SystemUtils.getCurrentLocale());
    }

    public static boolean equalsLocaleUpperCase(String str1, String str2) {
        return TextUtils.equals(toUpperCaseLocale(str1), toUpperCaseLocale(str2));
    }

    /**
     * An out-of-range position is logged and falls back to the array's first item.
     */
    public static String getStringArrayItem(Context context, @ArrayRes int arrayResource,
            int position) {
        String[] stringArray = context.getResources().getStringArray(arrayResource);
        String stringValue = null;
        try {
            stringValue = stringArray[position];
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage(), e);
            stringValue = stringArray[0];
        }
        return stringValue;
    }

    /**
     * Returns the value associated with the given key, or null if no mapping of the desired type
     * exists for the given key or a null value is explicitly associated with the key.
     */
    public static String getBundleString(Bundle bundle, String key) {
        if (bundle == null || TextUtils.isEmpty(key) || !bundle.containsKey(key)) {
            return null;
        }

        return bundle.getString(key);
    }

}
