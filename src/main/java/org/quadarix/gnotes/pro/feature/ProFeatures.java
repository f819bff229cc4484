/*
 * Builds and caches the rows for the pro features screen. The first call to getItems reads icon,
 * title and summary strings from the application's resources and wraps each triple in a
 * ProFeatureInfo detail row. It places the eight detail rows between an empty text row at each
 * end. Later calls return the same list.
 */
package org.quadarix.gnotes.pro.feature;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;

public final class ProFeatures {
    /**
     * Shared static cache that is filled once. Emptiness is the only sign that it still needs
     * building, so a caller that clears the returned list causes a rebuild on the next call.
     */
    private static List<FeatureRow> items = new ArrayList<FeatureRow>();

    public static List<FeatureRow> getItems() {
        if (items.isEmpty()) {
            Resources resources = GNotesApplication.getInstance().getResources();

            // Leading empty text row, which gives the list ten rows: one spacer, eight details and
            // one spacer.
            items.add(new FeatureRow(""));

            ProFeatureInfo pfi = new ProFeatureInfo(resources.getString(R.string.ic_svg_pro_sync),
                    resources.getString(R.string.pro_title_sync), resources
                            .getString(R.string.pro_summary_sync));
            items.add(new FeatureRow(pfi));

            pfi = new ProFeatureInfo(resources.getString(R.string.ic_svg_tag),
                    resources.getString(R.string.tags), resources.getString(R.string.pro_summary_tags));
            items.add(new FeatureRow(pfi));

            pfi = new ProFeatureInfo(resources.getString(R.string.ic_svg_pro_backup),
                    resources.getString(R.string.pro_title_backup), resources
                            .getString(R.string.pro_summary_backup));
            items.add(new FeatureRow(pfi));

            pfi = new ProFeatureInfo(resources.getString(R.string.ic_svg_pro_image_sync),
                    resources.getString(R.string.pro_title_image_sync), resources
                            .getString(R.string.pro_summary_image_sync));
            items.add(new FeatureRow(pfi));

            pfi = new ProFeatureInfo(resources.getString(R.string.ic_svg_pro_security),
                    resources.getString(R.string.pro_title_security), resources
                            .getString(R.string.pro_summary_security));
            items.add(new FeatureRow(pfi));

            pfi = new ProFeatureInfo(resources.getString(R.string.ic_svg_pro_reminder),
                    resources.getString(R.string.pro_title_reminder), resources
                            .getString(R.string.pro_summary_reminder));
            items.add(new FeatureRow(pfi));

            pfi = new ProFeatureInfo(resources.getString(R.string.ic_svg_pro_ads),
                    resources.getString(R.string.pro_title_ads), resources.getString(R.string.pro_summary_ads));
            items.add(new FeatureRow(pfi));

            pfi = new ProFeatureInfo(resources.getString(R.string.ic_svg_pro_theme),
                    resources.getString(R.string.pro_title_theme), resources.getString(R.string.pro_summary_theme));
            items.add(new FeatureRow(pfi));

            items.add(new FeatureRow(""));
        }

        // Returns the cached list itself rather than a copy, so changes made by callers persist
        // between calls.
        return items;
    }
}
