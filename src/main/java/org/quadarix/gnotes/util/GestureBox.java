/*
 * Fits an oriented bounding box to a gesture's points by principal-axis analysis. It centres the
 * points on their centroid, builds their 2x2 covariance matrix and takes the eigenvector of the
 * larger eigenvalue as the main axis. It then rotates the points so that axis lies along x and
 * measures their extents in that frame. The result holds the axis angle in degrees, the centroid
 * in original coordinates, and the widths in the rotated frame.
 */
package org.quadarix.gnotes.util;

import android.gesture.GesturePoint;

import java.util.ArrayList;

public final class GestureBox {

    public static OrientedBox toOrientedBox(ArrayList<GesturePoint> points) {
        // calculate the centroid and move the points to the new system
        int size = points.size();
        // Coordinates are stored interleaved, with x at even indexes and y at odd ones; every
        // later loop relies on this layout.
        double p[] = new double[size * 2];
        for (int i = 0; i < size; i++) {
            GesturePoint pt = points.get(i);
            p[i * 2] = pt.x;
            p[i * 2 + 1] = pt.y;
        }

        float xc = 0.0f;
        float yc = 0.0f;
        for (int i = 0, length = p.length; i < length; ) {
            xc += p[i++];
            yc += p[i++];
        }
        // The sums are divided by the point count, because p.length is twice that count.
        xc = xc * 2.0f / p.length;
        yc = yc * 2.0f / p.length;
        for (int i = 0, length = p.length; i < length; i += 2) {
            p[i] -= xc;
            p[i + 1] -= yc;
        }

        double[][] x = new double[2][2];
        x[0][0] = 0;
        x[0][1] = 0;
        x[1][0] = 0;
        x[1][1] = 0;
        // The loop advances i once in the body and once in the header, so each pass reads one
        // point. x[1][0] mirrors x[0][1] because the matrix is symmetric.
        for (int i = 0; i < p.length; i++) {
            double v1 = p[i++];
            double v2 = p[i];
            x[0][0] += v1 * v1;                          /*X'  * X*/
            x[0][1] += v1 * v2;
            x[1][0] = x[0][1];
            x[1][1] += v2 * v2;
        }
        // p.length / 2 is an integer division that gives the point count, so these entries become
        // mean products about the centroid.
        x[0][0] /= p.length / 2;
        x[0][1] /= p.length / 2;
        x[1][0] /= p.length / 2;
        x[1][1] /= p.length / 2;

        // Default axis along x for a zero off-diagonal term; the branches below either keep it or
        // replace it.
        double ev[] = new double[2];
        if (x[0][1] == 0 || x[1][0] == 0) {
            ev[0] = 1.0F;
            ev[1] = 0;
        }
        // The eigenvalues are the roots of λ² + bλ + c = 0, where b is minus the trace and c is
        // the determinant, found as -d ± sqrt(d² - c) with d = b/2. For points (0,0) and (2,0):
        // the centroid is (1,0), the matrix is [[1,0],[0,0]], the roots are 1 and 0, ev stays
        // (1,0) and the angle is 0.
        double b = -x[0][0] - x[1][1];
        double c = x[0][0] * x[1][1] - x[0][1] * x[1][0];
        double d = b / 2;
        double sqrt_d = Math.sqrt((float) Math.pow(d, 2) - c);
        double x1 = -d + sqrt_d;
        double x2 = -d - sqrt_d;
        // Equal eigenvalues leave no dominant direction, so ev is zeroed and the angle falls to
        // -π/2 below, with no rotation applied.
        if (x1 == x2) {
            ev[0] = ev[1] = 0;
        } else if (x[0][1] != 0) {
            double ev1 = (x1 > x2 ? x1 : x2);
            ev[0] = 1;
            // Eigenvector for the larger eigenvalue, with x fixed at 1; with a zero off-diagonal
            // term the axis is x (the fallback vector) or, when y spreads more, y.
            ev[1] = (ev1 - x[0][0]) / x[0][1];
        } else if (x[1][1] > x[0][0]) {
            // For points (0,0) and (0,2), the matrix is [[0,0],[0,1]], so the axis becomes (0,1)
            // and the angle 90 degrees.
            ev[0] = 0;
            ev[1] = 1;
        }

        float angle = 0.0f;

        if (ev[0] == 0.0F && ev[1] == 0.0F) {
            angle = (float) (-Math.PI / 2);
        } else {
            // Rotating by the negative of the axis angle brings the main axis onto x, so the
            // extents below are measured along and across it.
            angle = (float) Math.atan2(ev[1], ev[0]);
            float theta = -angle;
            double costheta = Math.cos(theta);
            double sintheta = Math.sin(theta);
            int len = p.length;
            for (int i = 0; i < len; i += 2) {
                double tx = p[i];
                double ty = p[i + 1];
                p[i] = tx * costheta - ty * sintheta;
                p[i + 1] = tx * sintheta + ty * costheta;
            }
        }

        double x_min = Float.MAX_VALUE;
        double x_max = Float.MIN_VALUE;
        double y_min = Float.MAX_VALUE;
        double y_max = Float.MIN_VALUE;
        // Again one point per pass: i steps to the y value inside the body.
        for (int i = 0, len = p.length; i < len; i++) {
            x_min = p[i] < x_min ? p[i] : x_min;
            x_max = p[i] > x_max ? p[i] : x_max;

            i++;
            y_min = p[i] < y_min ? p[i] : y_min;
            y_max = p[i] > y_max ? p[i] : y_max;
        }

        // Converts radians to degrees. The centre reported is the centroid before rotation, while
        // the ranges come from the rotated points.
        float degrees = (float) (angle * 180.0F / 3.141592653589793);
        float x_center = (float) xc;
        float y_center = (float) yc;
        float xrange = (float) (x_max - x_min);
        float yrange = (float) (y_max - y_min);
        return new OrientedBox(degrees, x_center, y_center, xrange, yrange);
    }
}
