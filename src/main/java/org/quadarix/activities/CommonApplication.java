/*
 * Application base that runs subclass setup and then starts the promo configuration source.
 * onCreate calls initServices, then initAds, then starts configSource if one was assigned. A
 * subclass must set configSource in one of those two hooks for it to start.
 */
package org.quadarix.activities;

import android.app.Application;

import org.quadarix.promo.ConfigSource;
import org.quadarix.promo.PromoManager;

public abstract class CommonApplication extends Application {

    protected PromoManager promoManager;

    protected ConfigSource configSource;

    /**
     * Raised and lowered by the base activities on every resume and pause.
     */
    public volatile int activeCount = 0;

    public final ConfigSource getConfigSource() {
        return configSource;
    }

    public PromoManager getPromoManager() {
        return promoManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initServices();
        initAds();
        if (getConfigSource() != null){
            getConfigSource().start();
        }
    }

    protected abstract void initServices();

    protected abstract void initAds();
}
