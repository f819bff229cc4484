/*
 * Wraps one row of the pro feature list: either a text row holding a TextItem built from a string,
 * or a detail row holding a ProFeatureInfo.
 */
package org.quadarix.gnotes.pro.feature;

public final class FeatureRow {
    private static final int ROW_TEXT = 0;

    private static final int ROW_DETAIL = 1;

    private int type;

    private Object value;

    FeatureRow(String text) {
        this.type = ROW_TEXT;
        this.value = new TextItem(text);
    }

    FeatureRow(ProFeatureInfo text) {
        this.type = ROW_DETAIL;
        this.value = text;
    }

    public static boolean isText(FeatureRow row) {
        return row.type == ROW_TEXT;
    }

    public static boolean isDetail(FeatureRow row) {
        return row.type == ROW_DETAIL;
    }

    public final Object getValue() {
        return value;
    }
}
