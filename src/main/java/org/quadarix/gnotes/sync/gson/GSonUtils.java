/*
 * Hands out one shared Gson, built on first use with the date and collection adapters.
 */
package org.quadarix.gnotes.sync.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collection;
import java.util.Date;

/**
 * The Gson the sync client uses: dates written as ISO 8601 text (Gson reads that form back),
 * empty collections left out.
 */
public final class GSonUtils {

    private static Gson gson;

    private GSonUtils() {
    }

    /**
     * synchronized so that two first calls cannot build two instances; every later call returns
     * the same one.
     */
    public static synchronized Gson getGSon() {
        if (gson == null) {
            // A hierarchy adapter covers every Collection subtype, such as List and ArrayList, not
            // only Collection itself.
            gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new CustomDateSerializer())
                    .registerTypeHierarchyAdapter(Collection.class, new CollectionSerializerAdapter())
                    .create();
        }
        return gson;
    }
}
