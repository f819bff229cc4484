/*
 * Handles a tap on the close control of an in-note ad: it offers the block-ads dialog, preloads
 * three ad placements, asks the editor adapter to remove its ad row and records an analytics
 * event.
 */
package org.quadarix.gnotes.framework.view.detail;

import android.view.View;

import org.quadarix.gnotes.ads.AdsManager;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.password.ProDialogManager;

final class AdsCloseClickListener implements View.OnClickListener {

    final NoteEditorCollectionView collectionView;

    AdsCloseClickListener(NoteEditorCollectionView collectionView) {
        this.collectionView = collectionView;
    }

    @Override
    public void onClick(View view) {
        ProDialogManager.getInstance().showBlockAdsDialog(collectionView.activity);

        // Two of these placement names are the ones NoteDetailAdapter.loadItems checks when it
        // builds the list.
        String[] data = new String[]
                {"NoteDetailAds",
                        "NoteDetailBannerAds",
                        "NoteListAds"};
        AdsManager.getInstance();
        AdsManager.preload(data);
        collectionView.getEditorAdapter().removeAdItem();
        GoogleAnalyticsHelper.sendEvent("ads",
                "detail_ads",
                "close");
    }
}
