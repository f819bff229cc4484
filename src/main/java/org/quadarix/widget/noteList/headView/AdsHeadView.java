/*
 * A header that fills an ad placeholder from the "NoteListAds" slot and wires up its close button.
 * The close button's behavior comes from the CLOSE handler registered on the base class. If no
 * CLOSE handler was added, the button is hidden.
 */
package org.quadarix.widget.noteList.headView;

import android.view.View;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.ads.AdsManager;
import org.quadarix.gnotes.ads.AdsPlaceHolderLayout;

/**
 * Ad head view header.
 */
public class AdsHeadView extends HeadViewBase {
    @Override
    public int getLayoutRes() {
        return R.layout.grid_header_ads_layout;
    }

    @Override
    public void bindView(View inflatedView) {
        // The view with id ads_layout is cast to AdsPlaceHolderLayout, so the layout must use that
        // type there.
        AdsPlaceHolderLayout adsLayout = (AdsPlaceHolderLayout) inflatedView.findViewById(R.id
                .ads_layout);
        AdsManager.getInstance();
        AdsManager.show(adsLayout, "NoteListAds");
        inflatedView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsManager.getInstance();
                AdsManager.preload("NoteListAds", "NoteDetailAds", "NoteDetailBannerAds");
            }
        });
        IHeadActionHandler closeHandler = mActions.get(HeadActionType.CLOSE);
        bindActionView(inflatedView.findViewById(R.id.close_btn), closeHandler);
    }
}
