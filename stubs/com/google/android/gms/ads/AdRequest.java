// Stand-in for Google Mobile Ads' AdRequest and its Builder (play-services-ads, not served here): keeps the
// keywords; nothing is ever requested from an ad server.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AdRequest {
    private final Set<String> keywords;

    private AdRequest(Set<String> keywords) {
        this.keywords = Collections.unmodifiableSet(keywords);
    }

    public static final class Builder {
        private final Set<String> keywords = new LinkedHashSet<String>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new LinkedHashSet<String>(keywords));
        }
    }
}
