/*
 * Mutable holder for one widget's display settings, with no checks in its setters. By default the
 * folder is 0, which FolderDataProvider shows as all folders (-1 gives the "other" header). The
 * default theme is 0, which ThemeRegistry maps to the light theme. Sort order and font size
 * default to 0, and view mode to 4.
 */
package org.quadarix.gnotes.scrollwidget.style;

public final class WidgetStyle {
    private int themeId;
    private long userId;
    private long folderId = 0;
    private int sortOrder = 0;
    private int viewMode = 4;
    private int fontSize = 0;

    public final int getThemeId() {
        return themeId;
    }

    public final void setThemeId(int theme) {
        this.themeId = theme;
    }

    public final long getUserId() {
        return userId;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final long getFolderId() {
        return folderId;
    }

    public final void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    public final void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final int getViewMode() {
        return viewMode;
    }

    public final void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public final int getFontSize() {
        return fontSize;
    }

    public final void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
