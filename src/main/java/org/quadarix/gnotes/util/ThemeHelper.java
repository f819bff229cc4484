/*
 * Chooses and reads the app's visual theme. The Activity methods look up the ThemeBase registered
 * under the theme index stored in PreferenceStore. They either pass one of its style resources to
 * Activity.setTheme or let the theme apply itself. The Context getters resolve an attribute
 * against whatever theme that Context already carries. Android applies setTheme only to views
 * inflated afterwards, so the apply methods belong before the activity sets its content.
 */
package org.quadarix.gnotes.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.theme.BrownTheme;
import org.quadarix.gnotes.theme.DarkTheme;
import org.quadarix.gnotes.theme.LightTheme;
import org.quadarix.gnotes.theme.PurpleTheme;
import org.quadarix.gnotes.theme.ThemeBase;

public final class ThemeHelper {

    /**
     * Filled once in the static block with keys 0 to 3. For any other index, getCurrentTheme
     * returns null, and every caller here dereferences that result.
     */
    private static Map<Integer, ThemeBase> THEMES = new HashMap<Integer, ThemeBase>();

    /**
     * Public flags for the whole process; no method in this class reads or sets them.
     */
    public static boolean themeReady = false;
    public static boolean themeDirty = false;

    static {
        // Index 1 is the dark theme; the switch statements further down depend on that key.
        THEMES.put(0, new LightTheme());
        THEMES.put(1, new DarkTheme());
        THEMES.put(2, new BrownTheme());
        THEMES.put(3, new PurpleTheme());
    }

    /**
     * Reads the preference on every call, so a new choice applies to the next activity that asks.
     */
    private static ThemeBase getCurrentTheme() {
        return THEMES.get(PreferenceStore.getInstance().getTheme());
    }
    
    /**
     * Returns the current theme's dialog style; getSecondaryThemeRes returns its main theme style.
     */
    public static @StyleRes
    int getDefaultThemeRes() {
        ThemeBase theme = getCurrentTheme();
        return theme.getDialogStyle();
    }

    public static @StyleRes
    int getSecondaryThemeRes() {
        ThemeBase theme = getCurrentTheme();
        return theme.getThemeStyle();
    }

    /**
     * Must run before the activity inflates its views.
     */
    public static void applyTheme(Activity activity) {
        ThemeBase theme = getCurrentTheme();
        activity.setTheme(theme.getThemeStyle());
    }

    /**
     * Sets the theme's inverse style, under the same timing rule as applyTheme.
     */
    public static void applyNoActionBarTheme(Activity activity) {
        ThemeBase theme = getCurrentTheme();
        activity.setTheme(theme.getInverseThemeStyle());
    }

    /**
     * Delegates to the ThemeBase, so the theme class decides what changes on the activity.
     */
    public static void initActivity(Activity activity) {
        ThemeBase theme = getCurrentTheme();
        theme.applyTheme(activity);
    }

    /**
     * Uses the theme's transparent style; applyPopupTheme below uses its reminder style.
     */
    public static void applyDialogTheme(Activity activity) {
        ThemeBase theme = getCurrentTheme();
        activity.setTheme(theme.getTransparentStyle());
    }

    public static void applyPopupTheme(Activity activity) {
        ThemeBase theme = getCurrentTheme();
        activity.setTheme(theme.getReminderStyle());
    }

    /**
     * With resolveRefs true, resolveAttribute follows references, and resourceId holds the final
     * resource. If the theme lacks the attribute, the call returns false and 0 comes back.
     */
    public static @DrawableRes int getSpinnerPopupBackground(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.spinner_popup_background, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Returns TypedValue.data, which holds the color only when the attribute resolves to a plain
     * color value. An undefined attribute leaves data at 0, which is a fully transparent color.
     */
    public static @ColorInt int getItemSelectedColor(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.item_selected_color, typedValue, true);
        return typedValue.data;
    }

    public static @DrawableRes int getItemForeground(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.itemForeground, typedValue, true);
        return typedValue.resourceId;
    }

    public static @DrawableRes int getItemSelectableBackground(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.itemSelectableBackground, typedValue, true);
        return typedValue.resourceId;
    }

    public static @DrawableRes int getItemSelectableBackgroundInverse(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.itemSelectableBackgroundInverse, typedValue, true);
        return typedValue.resourceId;
    }

    public static @DrawableRes int getItemPictureSelectableBackground(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.itemPictureSelectableBackground, typedValue, true);
        return typedValue.resourceId;
    }

    public static @ColorInt int getBgColorAttachEdit(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.bg_color_attach_edit, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getForegroundColor(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.foreground_color, typedValue, true);
        return typedValue.data;
    }

    /**
     * For index 1, the dark theme, a fixed color resource replaces the theme attribute. Every
     * other index resolves colorPrimaryDark from the context's theme.
     */
    public static @ColorInt
    int getInverseColorPrimaryDark(Context context){
        @ColorInt int colorPrimaryDark = 0;
        int themeType = PreferenceStore.getInstance().getTheme();

        switch (themeType) {
            case 1:
                colorPrimaryDark = context.getResources().getColor(R.color.colorPrimaryDarkInverse_dark);
                break;

            default:
                colorPrimaryDark = getColorPrimaryDark(context);
                break;
        }

        return colorPrimaryDark;
    }


    /**
     * Unlike getInverseColorPrimaryDark, this resolves the attribute from the context's theme for
     * every theme index.
     */
    public static @ColorInt
    int getColorPrimaryDarkInverse(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimaryDarkInverse, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getColorPrimaryDark(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getColorPrimary(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getColorAccent(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getIconColorPrimary(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.iconColorPrimary, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getIconColorListFolder(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.icon_color_list_folder, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getIconColorPrimaryInverse(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.iconColorPrimaryInverse, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getIconColorTertiary(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.iconColorTertiary, typedValue, true);
        return typedValue.data;
    }
    
    public static @ColorInt int getColorHighlight(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorHighlight, typedValue, true);
        return typedValue.data;
    }

    /**
     * Reads an android.R attribute. If a theme points it at a color state list rather than a plain
     * color, data does not hold a color value.
     */
    public static @ColorInt int getTextColorPrimary(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getLoginButtonColor(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.login_button_color, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getTextColorPrimaryTint(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.textColorPrimaryTint, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getAttachmentVoiceBgColor(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.bg_color_attachment_voice, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getAttachmentVideoBgColor(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.bg_color_attachment_video, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getAttachmentOtherBgColor(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.bg_color_attachment_other, typedValue, true);
        return typedValue.data;
    }

    /**
     * Also an android.R attribute, so the plain-color condition of getTextColorPrimary applies.
     */
    public static @ColorInt int getTextColorPrimaryInverse(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.textColorPrimaryInverse, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getTextColorSecondary(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getCheckboxColor(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.checkbox_color, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getTextColorPrimaryDisableOnly(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.textColorPrimaryDisableOnly, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getDividerColor(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.divider_color, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getTextColorTertiary(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.textColorTertiary, typedValue, true);
        return typedValue.data;
    }

    public static @ColorInt int getTextColorSecondaryInverse(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.textColorSecondaryInverse, typedValue, true);
        return typedValue.data;
    }

    /**
     * Index 1 gets a fixed light inverse text color resource. Any other index falls back to the
     * accent color resolved from the context's theme.
     */
    public static @ColorInt
    int getTextColorPrimaryInverseOrAccent(Context context){
        @ColorInt
        int textColor = 0;
        int themeType = PreferenceStore.getInstance().getTheme();

        switch (themeType) {
            case 1:
                textColor = context.getResources().getColor(R.color.textColorPrimaryInverse_light);
                break;

            default:
                textColor = getColorAccent(context);
                break;
        }

        return textColor;
    }

    public static @DrawableRes
    int getAudioAttachIconRes(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.ic_attach_audio,
                typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Tints the drawable with the primary inverse icon color. SRC_ATOP keeps the icon's shape and
     * alpha and replaces its color. Tinting is skipped if no drawable comes back.
     */
    public static Drawable getDoneIcon(Context context) {
        Drawable doneIcon = context.getResources().getDrawable(R.drawable.ic_done_light);
        if (doneIcon != null) {
            doneIcon.setColorFilter(ThemeHelper.getIconColorPrimaryInverse(context), PorterDuff.Mode.SRC_ATOP);
        }

        return doneIcon;
    }

    /**
     * Resolved through the context's theme, so each theme can supply its own artwork; 0 means the
     * attribute is missing.
     */
    public static @DrawableRes
    int getEmptyNoteListViewRes(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.empty_view_note_list, typedValue, true);
        return typedValue.resourceId;
    }

    public static @DrawableRes
    int getEmptySearchIconRes(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.ic_empty_search, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Like the other color getters, this returns 0 when the context's theme does not define the
     * attribute.
     */
    public static @ColorInt int getColorAccentTertiary(Context context){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorAccentTertiary, typedValue, true);
        return typedValue.data;
    }
}
