/*
 * Places a child on a grid by anchor cell and span. computeLayout turns those cell values into a
 * pixel width, height and top-left offset, taking cell size, gaps and margins into account. While
 * canReposition is false, computeLayout leaves every computed value unchanged.
 */
package org.quadarix.widget.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.view.ViewGroup;

/**
 * LayoutParams for ShortcutsContainer.
 */
public class CellLayout$LayoutParams extends ViewGroup.MarginLayoutParams {

    /**
     * When false, computeLayout skips recomputation, so width, height, pixelX and pixelY stay as
     * they are.
     */
    public boolean canReposition = true;

    @ViewDebug.ExportedProperty
    public int cellX;
    @ViewDebug.ExportedProperty
    public int cellY;

    @ViewDebug.ExportedProperty
    public int cellHSpan = 1;
    @ViewDebug.ExportedProperty
    public int cellVSpan = 1;

    /**
     * Top-left offset in pixels inside the container, including the leading margin; written only
     * by computeLayout.
     */
    @ViewDebug.ExportedProperty
     int pixelX;
    @ViewDebug.ExportedProperty
     int pixelY;

     boolean flagged;

    public CellLayout$LayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    /**
     * The width and height start as MATCH_PARENT until computeLayout replaces them with span-based
     * sizes.
     */
    public CellLayout$LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
        super(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        this.cellX = cellX;
        this.cellY = cellY;
        this.cellHSpan = cellHSpan;
        this.cellVSpan = cellVSpan;
    }

    public final void computeLayout(int cellWidth, int cellHeight,
            int horizontalGap,int verticalGap) {
        if (canReposition) {
            final int cellHSpan = this.cellHSpan;
            final int cellVSpan = this.cellVSpan;
            final int cellX = this.cellX;
            final int cellY = this.cellY;

            // Example: span 2, cell 100, gap 10, margins 5 and 5 gives 200 + 10 - 10 = 200 px. The
            // margins are taken out of the spanned area.
            width = (cellHSpan * cellWidth) + ((cellHSpan - 1) * horizontalGap) -
                    leftMargin - rightMargin;
            height = (cellVSpan * cellHeight) + ((cellVSpan - 1) * verticalGap) -
                    topMargin - bottomMargin;

            // Example: cellX 2, cell width 100, gap 10, left margin 5 gives 5 + 2 * 110 = 225.
            pixelX = leftMargin + (cellX * (cellWidth + horizontalGap));
            pixelY = topMargin + (cellY * (cellHeight + verticalGap));
        }
    }

    @Override
    public String toString() {
        return "(" + this.cellX + ", " + this.cellY + ")";
    }
}
