/*
 * Keeps references to an ad row's placeholder layout and close button, both found by id once when
 * the holder is created.
 */
package org.quadarix.gnotes.adapter.holder.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.ads.AdsPlaceHolderLayout;

public final class AdsHolder extends RecyclerView.ViewHolder {
    public AdsPlaceHolderLayout adsLayout;
    public View closeButton;

    public AdsHolder(View itemView) {
        super(itemView);
        adsLayout = (AdsPlaceHolderLayout) itemView.findViewById(R.id.ads_layout);
        closeButton = itemView.findViewById(R.id.close_btn);
    }
}
