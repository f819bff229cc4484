/*
 * Binds an ad row in the detail list. It asks AdsManager to show the ad for the item's key in the
 * holder's placeholder layout. It then shows the close button only when AdsRegistry has an ad for
 * that key that is enabled in config. Close clicks reach the listener given to setClickListener
 * through an AdsClickListener.
 */
package org.quadarix.gnotes.adapter.viewBinder.detail;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.ItemClickListener;
import org.quadarix.gnotes.adapter.ValueCallback;
import org.quadarix.gnotes.adapter.holder.item.AdsHolder;
import org.quadarix.gnotes.adapter.viewBinder.ItemBinder;
import org.quadarix.gnotes.ads.AdsBase;
import org.quadarix.gnotes.ads.AdsManager;
import org.quadarix.gnotes.ads.AdsPlaceHolderLayout;
import org.quadarix.gnotes.ads.AdsRegistry;
import org.quadarix.gnotes.framework.model.detail.item.AdsItem;

public final class AdsViewBinder implements ItemBinder {

    /**
     * Read by AdsClickListener on each click, so it can be set or replaced after rows are bound;
     * null makes close clicks do nothing.
     */
    View.OnClickListener clickListener;


    @Override
    public final void bindView(
        RecyclerView.ViewHolder viewHolder,
        int position,
        Object data,
        ItemClickListener listener,
        ValueCallback callback) {

        AdsItem item = (AdsItem) data;
        AdsHolder holder = (AdsHolder) viewHolder;
        AdsPlaceHolderLayout layout = holder.adsLayout;
        AdsManager.getInstance().show(layout, item.getAdsKey());
        AdsManager.getInstance();
        AdsBase ads = AdsRegistry.getAd(item.getAdsKey());
        // A key with no registered ad counts as disabled, so the close button is hidden.
        boolean isEnable = ads != null && ads.isEnabledInConfig();
        holder.closeButton.setVisibility(!isEnable? View.GONE : View.VISIBLE);
        holder.closeButton.setOnClickListener(new AdsClickListener(this));
    }

    @Override
    public final long getItemId(int i) {

        // Every position gets this same fixed id.
        return 31000l;
    }

    public final void setClickListener(View.OnClickListener clickListener) {

        this.clickListener = clickListener;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {

        View root = inflater.inflate(R.layout.detail_list_ads_layout, parent, false);
        AdsHolder holder = new AdsHolder(root);
        return holder;
    }

}
