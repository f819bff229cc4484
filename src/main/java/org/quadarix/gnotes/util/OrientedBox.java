/*
 * Immutable value holder: all fields are public and final, set once by the constructor.
 */
package org.quadarix.gnotes.util;

/**
 * The box GestureBox fits to a stroke: its angle in degrees, its centre and its size along and
 * across that angle.
 */
public final class OrientedBox {

    public final float orientation;
    public final float centerX;
    public final float centerY;
    public final float width;
    public final float height;

    /**
     * Package-private, so only code in this package creates boxes.
     */
    OrientedBox(float orientation, float centerX, float centerY, float width, float height) {
        this.orientation = orientation;
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
    }
}
