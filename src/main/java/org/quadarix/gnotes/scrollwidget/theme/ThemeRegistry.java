/*
 * Resolves a numeric theme id to one of four WidgetTheme objects and forwards each styling query
 * to it. The map is filled once in the static initialiser and only read afterwards. Every getter
 * is static, so none of them needs the instance that getInstance lazily creates.
 */
package org.quadarix.gnotes.scrollwidget.theme;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps theme ids to widget themes; unknown ids fall back to theme 0.
 */
public final class ThemeRegistry {

    private static ThemeRegistry instance = null;

    /**
     * Ids 0 to 3 map to light, dark, brown and purple; no other key is present.
     */
    private static Map<Integer, WidgetTheme> themes;

    static {
        themes = new HashMap<Integer, WidgetTheme>();
        themes.put(0, new LightTheme());
        themes.put(1, new DarkTheme());
        themes.put(2, new BrownTheme());
        themes.put(3, new PurpleTheme());
    }

    public static ThemeRegistry getInstance() {
        if (instance == null) {
            instance = new ThemeRegistry();
        }
        return instance;
    }

    /**
     * For example, getAccentColor(7) finds no key 7 and returns LightTheme's accent colour;
     * negative ids take the same path.
     */
    private static WidgetTheme getTheme(int theme) {
        if (themes.containsKey(theme)) {
            return themes.get(theme);
        }
        // return default
        return themes.get(0);
    }

    public static int getHeadBackgroundRes(int theme) {
        return getTheme(theme).getHeadBackgroundRes();
    }

    public static int getBodyBackgroundRes(int theme) {
        return getTheme(theme).getBodyBackgroundRes();
    }

    public static int getTextColorPrimaryInverse(int theme) {
        return getTheme(theme).getTextColorPrimaryInverse();
    }

    public static int getIconColorPrimaryInverse(int theme) {
        return getTheme(theme).getIconColorPrimaryInverse();
    }

    public static int getTextColorSecondary(int theme) {
        return getTheme(theme).getTextColorSecondary();
    }

    public static int getTextColorTertiary(int theme) {
        return getTheme(theme).getTextColorTertiary();
    }

    public static int getTextColorPrimary(int theme) {
        return getTheme(theme).getTextColorPrimary();
    }

    public static int getAccentColor(int theme) {
        return getTheme(theme).getAccentColor();
    }

    public static int getDividerColor(int theme) {
        return getTheme(theme).getDividerColor();
    }
}
