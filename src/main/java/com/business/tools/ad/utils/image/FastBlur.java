/*
 * Copies the bitmap's pixels into an int array and blurs them with running-sum box blurs that
 * alternate between rows and columns through a second array. It then writes the result back into
 * the same bitmap.
 */
package com.business.tools.ad.utils.image;

import android.graphics.Bitmap;

/**
 * Blurs a mutable bitmap in place: three passes of a horizontal and a vertical box blur of the
 * given radius, which together come close to a gaussian blur.
 */
public class FastBlur {

    public static void applyFastGaussianBlurToBitmap(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two full-size arrays. Each pass blurs rows from pixels into buffer and then columns from
        // buffer back into pixels, so pixels holds the result after every pass.
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // Rows: lines of length w whose neighbours are 1 apart, each row starting w further
            // on.
            boxBlur(pixels, buffer, w, h, radius, 1, w);
            // Columns: the same routine with lines of length h whose neighbours are w apart, each
            // column starting 1 further on.
            boxBlur(buffer, pixels, h, w, radius, w, 1);
        }
        // setPixels needs a mutable bitmap and throws IllegalStateException on an immutable one.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Averages each line of length len over a window of 2 * radius + 1 pixels (clamped at the
     * ends). step is the distance between pixels in a line, lineStep between lines.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        // Example: radius 2 gives a window of 5, and each channel sum is divided by 5 with integer
        // division, rounding down.
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            // Each channel keeps its own running sum. Alpha is read with >>> so its top bit cannot
            // make it negative, and no sum exceeds 255 times the window.
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the window centred on index 0. For radius 2 the indices -2 and -1 clamp to 0,
            // so pixel 0 counts three times, plus pixels 1 and 2.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, len) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Writes the average for position i first, then slides the window by adding index
                // i + radius + 1 and removing i - radius. With radius 1 at i = 0, the window -1..1
                // becomes 0..2 for i = 1.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Indices past either end clamp to the edge pixel, so the edges repeat instead of
                // fading toward zero.
                int add = in[start + clamp(i + radius + 1, len) * step];
                int sub = in[start + clamp(i - radius, len) * step];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        // Maps any index below 0 to 0 and any index at or past len to len - 1.
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
