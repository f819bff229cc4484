/*
 * Immutable value holder. The constructor is package-level, so only code in this package creates
 * rows; others read them through the getters.
 */
package org.quadarix.gnotes.pro.feature;

/**
 * One Pro feature row: its icon glyph, title and summary.
 */
public final class ProFeatureInfo {
    private final String icon;
    private final String title;
    private final String summary;

    ProFeatureInfo(String icon, String title, String summary) {
        this.icon = icon;
        this.title = title;
        this.summary = summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }
}
