/*
 * Decides whether a splash ad should show. The first call on each instance only clears firstCheck
 * and returns false. Later calls require a channel other than Google Play, a ProState that needs
 * an upgrade, and an enabled "SplashAds" AdState, whose tags or keys then decide by channel.
 */
package org.quadarix.gnotes.ads;

import java.util.Set;

import org.quadarix.ads.state.AdState;
import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.password.ProState;
import org.quadarix.gnotes.util.SystemUtils;

public final class SplashAdPolicy {

    private boolean firstCheck = true;

    public final boolean shouldShowSplash() {
        // the very first check never shows the splash ad
        if (firstCheck) {
            firstCheck = false;
        } else {
            if (!SystemUtils.isGooglePlayChannel(GNotesApplication.getInstance())) {
                if (ProState.getInstance().needsUpgrade()) {
                    AdState splashConfig = GNotesApplication.getInstance().getConfigSource().getAdState("SplashAds");
                    if (splashConfig != null && splashConfig.getEnabled()) {
                        Set<String> tags = splashConfig.getTags();
                        // With no tags, the keys are an exclusion list: a channel not among them
                        // shows the ad.
                        if (tags.isEmpty()) {
                            Set<String> channels = splashConfig.getKeys();
                            if (!channels.contains(SystemUtils.getChannel(GNotesApplication.getInstance()))) {
                                return true;
                            }
                        } else {
                            // With tags present, they are an inclusion list, and the keys are
                            // ignored.
                            return tags.contains(SystemUtils.getChannel(GNotesApplication.getInstance()));
                        }
                    }
                }
            }
        }
        return false;
    }
}
