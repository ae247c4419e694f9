package com.elrevia.mobads.plugin.pi.util.img;

import android.graphics.Bitmap;

/**
 * Blurs the image: scales it down, then runs a box blur twice in each direction. The result is
 * smaller than the source; the ImageView scales it up, which blurs it further.
 */
public class BlurTransform implements BitmapTransform {

    private static final int MAX_SIDE = 200;
    private static final int RADIUS = 6;
    private static final int PASSES = 2;

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(w, h));
        int sw = Math.max(1, Math.round(w * scale));
        int sh = Math.max(1, Math.round(h * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, sw, sh, true);

        int[] pixels = new int[sw * sh];
        small.getPixels(pixels, 0, sw, 0, 0, sw, sh);
        int[] tmp = new int[pixels.length];
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, tmp, sw, sh, 1, sw);   // rows
            boxBlur(tmp, pixels, sh, sw, sw, 1);   // columns
        }
        Bitmap out = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, sw, 0, 0, sw, sh);
        if (small != source) {
            small.recycle();
        }
        return out;
    }

    /**
     * One sliding-window box blur of lines lines, each len pixels long, reading src and writing
     * dst. step is the index distance between neighbours in a line, lineStep between lines.
     * Edges are clamped.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int lines, int step, int lineStep) {
        int window = RADIUS * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -RADIUS; k <= RADIUS; k++) {
                int p = src[base + clamp(k, len) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                int out = src[base + clamp(i - RADIUS, len) * step];
                int in = src[base + clamp(i + RADIUS + 1, len) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
