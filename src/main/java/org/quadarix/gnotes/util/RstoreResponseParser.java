/*
 * Pulls note and folder fields out of an HTML response with regular expressions. Most fields sit
 * in <input> tags found by their name attribute. Each getter scans the whole string, keeps the
 * value from the last matching tag, and converts it to a String, long or Kind, with its own
 * fallback when the field is missing or unreadable. Note text comes from a paragraph and is
 * decoded with TextHelper.fromHtml, and links come from anchor tags. The getters share no state,
 * so they can be called in any order on the same response.
 */
package org.quadarix.gnotes.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.constants.Constants.Kind;

public final class RstoreResponseParser {

    /**
     * The tag must carry name before value and must close with "/>". For <input
     * name="X-Builder-Version-Code" value="7" /> this returns "7"; with no such tag it returns an
     * empty string.
     */
    public static String getBuilderVersionCode(String strReponse) {
        String versionCode = "";
        Matcher matcher = Pattern.compile(
                "<input [^>]*name=\"X-Builder-Version-Code\"[^>]*value=\"([^>]*)\"[^>]*/>").matcher(
                strReponse);
        while (matcher.find()) {
            versionCode = matcher.group(1);
        }

        return versionCode;
    }

    /**
     * The lazy group ends the value at the first quote after value=. For value="abc" class="x"/>
     * it returns abc.
     */
    public static String getUniqueIdentifier(String strReponse) {
        String uniqueIdentifier = "";
        Matcher matcher = Pattern.compile(
                "<input [^>]*name=\"X-Universally-Unique-Identifier\"[^>]*value=\"(.+?)\"[^>]*/>")
                .matcher(strReponse);
        while (matcher.find()) {
            uniqueIdentifier = matcher.group(1);
        }
        return uniqueIdentifier;
    }

    /**
     * A missing tag leaves the string empty, and Long.valueOf then throws, so both a missing and a
     * non-numeric value give 0. The value is not trimmed, so " 42" also gives 0.
     */
    public static long getFolderId(String strReponse) {
        String strFolderId = "";
        Matcher matcher = Pattern.compile(
                "<input [^>]*name=\"X-Folder-Id\"[^>]*value=\"([^>]*)\"[^>]*/>").matcher(
                strReponse);
        while (matcher.find()) {
            strFolderId = matcher.group(1);
        }
        long folderId = 0;
        try {
            folderId = Long.valueOf(strFolderId);
        } catch (NumberFormatException e) {
            // ignore
        }
        return folderId;
    }

    public static String getFolderSid(String strReponse) {
        String folderSid = "";
        Matcher matcher = Pattern.compile(
                "<input [^>]*name=\"X-Folder-Sid\"[^>]*value=\"([^>]*)\"[^>]*/>").matcher(
                strReponse);
        while (matcher.find()) {
            folderSid = matcher.group(1);
        }

        return folderSid;
    }

    public static String getFolderName(String strReponse) {
        String folderName = "";
        Matcher matcher = Pattern.compile(
                "<input [^>]*name=\"X-Folder-Name\"[^>]*value=\"([^>]*)\"[^>]*/>").matcher(
                strReponse);
        while (matcher.find()) {
            folderName = matcher.group(1);
        }

        return folderName;
    }

    /**
     * Surrounding spaces are trimmed first, so value=" 1500 " gives 1500. A missing or non-numeric
     * value is logged and replaced by the current time in epoch milliseconds, so the caller gets a
     * timestamp either way.
     */
    public static long getCreatedDate(String strReponse) {
        String strCreatedDate = "";
        Matcher matcher = Pattern.compile(
                "<input [^>]*name=\"X-Created-Date\"[^>]*value=\"([^>]*)\"[^>]*/>").matcher(
                strReponse);
        while (matcher.find()) {
            strCreatedDate = matcher.group(1);
        }
        long createdDate;
        try {
            createdDate = Long.valueOf(strCreatedDate.trim());
        } catch (NumberFormatException e) {
            AppLog.error("RstoreHelper", e.toString(), e);
            createdDate = System.currentTimeMillis();
        }

        return createdDate;
    }

    /**
     * Uses the same trim and fallback as getCreatedDate: an unreadable value is logged and becomes
     * the current time.
     */
    public static long getModifiedDate(String strReponse) {
        String strModifiedDate = "";
        Matcher matcher = Pattern.compile(
                "<input [^>]*name=\"X-Modified-Date\"[^>]*value=\"([^>]*)\"[^>]*/>").matcher(
                strReponse);
        while (matcher.find()) {
            strModifiedDate = matcher.group(1);
        }
        long modifiedDate;
        try {
            modifiedDate = Long.valueOf(strModifiedDate.trim());
        } catch (NumberFormatException e) {
            AppLog.error("RstoreHelper", e.toString(), e);
            modifiedDate = System.currentTimeMillis();
        }

        return modifiedDate;
    }

    /**
     * A numeric value goes to Kind.getKind(int). Anything else goes to Kind.getKind(String),
     * including the empty string left when the tag is absent.
     */
    public static Kind getTextType(String strReponse) {
        String strTextType = "";
        Matcher matcher = Pattern.compile(
                "<input [^>]*name=\"X-Text-Type\"[^>]*value=\"([^>]*)\"[^>]*/>").matcher(
                strReponse);
        while (matcher.find()) {
            strTextType = matcher.group(1);
        }
        Kind kind;
        try {
            kind = Kind.getKind(Integer.valueOf(strTextType).intValue());
        } catch (NumberFormatException e) {
            kind = Kind.getKind(strTextType);
        }

        return kind;
    }

    /**
     * (?s) lets the paragraph body span lines, and the lazy group ends at the first "</p>". Only
     * the last note_content paragraph is kept. If there is none, the empty string passes through
     * fromHtml unchanged.
     */
    public static String getNoteContent(String strReponse) {
        String content = "";
        Matcher matcher = Pattern.compile("(?s)<p class=\"note_content\">(.+?)</p>").matcher(
                strReponse);
        while (matcher.find()) {
            content = matcher.group(1);
        }
        content = TextHelper.fromHtml(content);

        return content;
    }

    /**
     * Collects every matching href in document order, duplicates included. An href is kept only
     * when it holds no slash and the link text is non-empty and on one line: href="a.txt" is kept,
     * href="dir/a.txt" is skipped.
     */
    public static ArrayList<String> getLinks(String strReponse) {
        ArrayList<String> links = new ArrayList<String>();
        Pattern pattern = Pattern.compile("<a[^>]*href=\"([^/]+?)\"[^>]*>(.+?)</a>");
        Matcher matcher = pattern.matcher(strReponse);
        while (matcher.find()) {
            links.add(matcher.group(1));
        }
        return links;
    }

    /**
     * A missing or empty value returns 0 without logging. A value that is present but not a number
     * is logged and also gives 0.
     */
    public static long getReminderDate(String strReponse) {
        long dRet = 0;
        String strReminderDate = "";
        Matcher matcher = Pattern.compile(
                "<input [^>]*name=\"X-Reminder-Date\"[^>]*value=\"([^>]*)\"[^>]*/>").matcher(
                strReponse);
        while (matcher.find()) {
            strReminderDate = matcher.group(1);
        }
        try {
            if (TextUtils.isEmpty(strReminderDate)) {
                return dRet;
            }
            dRet = Long.valueOf(strReminderDate.trim());

        } catch (NumberFormatException e) {
            AppLog.error("RstoreHelper", e.toString(), e);
        }
        return dRet;
    }

}
