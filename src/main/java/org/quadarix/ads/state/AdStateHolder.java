package org.quadarix.ads.state;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the ad settings shared by all slots, plus one AdState per tag.
 */
public final class AdStateHolder {

    private int version = 0;
    /**
     * Defaults to 2 until setMaxItems is called.
     */
    private int maxItems = 2;

    private long lastUpdate = 0;

    private boolean ready = false;

    private Set<String> names = new HashSet<String>();
    // ad state per tag
    private Map<String, AdState> states = new HashMap<String, AdState>();

    /**
     * @param version the version to set
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * @param maxItems the maxItems to set
     */
    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    /**
     * @param lastUpdate the lastUpdate to set
     */
    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * @param ready the ready to set
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * @return the names
     */
    public Set<String> getNames() {
        return names;
    }

    /**
     * @param names the names to set
     */
    public void setNames(Set<String> names) {
        this.names = names;
    }

    /**
     * @param states the states to set
     */
    public void setStates(Map<String, AdState> states) {
        // Keeps the caller's map by reference; later changes to it show up in getState.
        this.states = states;
    }

    /**
     * Returns null both when no states exist and when the tag has no entry.
     */
    public AdState getState(String tag) {
        // A null map set through setStates fails here rather than returning null.
        if (states.isEmpty())
            return null;
        return states.get(tag);
    }

}
