/*
 * Detail-list row for an advertisement slot. It holds an ads key and a pixel height that the
 * constructor reads once from dimension resources. It carries no data payload.
 */
package org.quadarix.gnotes.framework.model.detail.item;

import android.text.TextUtils;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;

public final class AdsItem implements DetailItem {

    private int height = 0;
    private String adsKey;

    public AdsItem(String adsKey) {
        this.adsKey = adsKey;

        // Only the exact key "NoteDetailBannerAds" selects the banner height. Any other key,
        // including null, falls through to the generic ads height, because TextUtils.equals treats
        // null as unequal to a non-null string.
        if(TextUtils.equals(adsKey, "NoteDetailBannerAds")) {
            height = GNotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.detail_attachment_banner_ads_view_height);
        } else {
            height = GNotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.detail_attachment_ads_view_height);
        }
    }

    @Override
    public ItemType getType() {
        return ItemType.ADS;
    }

    @Override
    public Object getData() {
        return null;
    }

    /**
     * DetailLayoutMeasure casts every ADS row to this class and reserves this height plus the
     * attachment bottom margin, so ADS rows must be AdsItem instances.
     */
    public int getHeight() {
        return height;
    }

    public String getAdsKey() {
        return adsKey;
    }
}
