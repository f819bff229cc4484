/*
 * Plain mutable holder: setters fill it and getters hand the values back unchanged, with no check
 * that they agree. valid is only what was set, false by default.
 */
package org.quadarix.promo;

/**
 * What the key app answered for this device: the key, its signature and time, the Pro level and
 * whether it checked out.
 */
public final class ProKey {
    private String key;
    private String signature;
    private long time;
    /**
     * 0 until setLevel is called.
     */
    private int level;
    private boolean valid;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
