package com.prilavik.its.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.prilavik.its.MyApplication;
import com.prilavik.its.R;
import com.prilavik.its.preview.ArmbandSample;
import com.prilavik.its.printing.FontMeasure;
import com.prilavik.its.scan.ArmbandLayout;
import com.prilavik.its.scan.BandFont;
import com.prilavik.its.scan.BandImage;
import com.prilavik.its.scan.BandOp;
import com.prilavik.its.scan.BandText;
import com.prilavik.its.scan.ImageSize;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Renders the {@link ArmbandSample} into a bitmap laid out on the armband's
 * 228 x 1575-dot grid, scaled by a whole-number factor. It uses
 * {@link ArmbandLayout} to place the text and images.
 */
public final class ArmbandRenderer {

    public static final int WIDTH_DOTS = 228;
    public static final int LENGTH_DOTS = 1575;

    private final Context context;
    private final float scale;
    private final Typeface medium;
    private final Typeface mediumItalic;

    /**
     * @param scale on-screen pixels per dot: the bitmap is {@code (int)(228 * scale)} x
     *              {@code (int)(1575 * scale)}.
     */
    public ArmbandRenderer(Context context, int scale) {
        this.context = context;
        this.scale = scale;
        Typeface m = ResourcesCompat.getFont(context, R.font.barlowcondensed_medium);
        Typeface mi = ResourcesCompat.getFont(context, R.font.barlowcondensed_mediumitalic);
        // A font that fails to load falls back to the default typeface, so the Paint never gets a
        // null typeface.
        medium = m != null ? m : Typeface.DEFAULT;
        mediumItalic = mi != null ? mi : Typeface.DEFAULT;
    }

    /**
     * {@code logo}, {@code warning} and {@code appLogo} are optional (null = left out).
     * They are only read, so the caller keeps ownership of them.
     */
    public Bitmap render(ArmbandSample sample, Bitmap logo, Bitmap warning, Bitmap appLogo) {
        // The scale is a whole number, so the size is exact: scale 3 gives a 684 x 4725 pixel
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) (WIDTH_DOTS * scale),
                (int) (LENGTH_DOTS * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // From here on all coordinates are in dots, and one dot covers scale x scale pixels.
        canvas.scale(scale, scale);

        Map<BandImage, Bitmap> bitmaps = new EnumMap<>(BandImage.class);
        Map<BandImage, ImageSize> sizes = new EnumMap<>(BandImage.class);
        // An absent image gets no entry in either map, so the layout is never given a size for it.
        put(bitmaps, sizes, BandImage.TRACK_LOGO, logo);
        put(bitmaps, sizes, BandImage.WARNING, warning);
        put(bitmaps, sizes, BandImage.APP_LOGO, appLogo);

        List<BandOp> ops = ArmbandLayout.compose(BandText.of(sample, MyApplication.platform), sizes,
                new FontMeasure(context));

        for (BandOp op : ops) {
            if (op instanceof BandOp.Text) {
                BandOp.Text t = (BandOp.Text) op;
                text(canvas, t.getX(), t.getY(),
                        t.getFont() == BandFont.MEDIUM_ITALIC ? mediumItalic : medium,
                        t.getSize(), t.getText(), t.getRotated());
            } else if (op instanceof BandOp.Image) {
                BandOp.Image img = (BandOp.Image) op;
                // An image the layout places without a bitmap here comes back null, and image()
                // skips it.
                image(canvas, bitmaps.get(img.getImage()), img.getX(), img.getY(),
                        img.getWidth(), img.getHeight());
            }
        }
        return bitmap;
    }

    private static void put(Map<BandImage, Bitmap> bitmaps, Map<BandImage, ImageSize> sizes,
                            BandImage which, Bitmap src) {
        if (src == null) {
            return;
        }
        bitmaps.put(which, src);
        // The size is the bitmap's own pixel size. The slot the layout returns decides the drawn
        // size.
        sizes.put(which, new ImageSize(src.getWidth(), src.getHeight()));
    }

    /** Draw {@code text} horizontally at (x, top), optionally rotated 90° CW in place. */
    private void text(Canvas canvas, int x, int top, Typeface tf, int size, String text, boolean rotated) {
        if (text == null) {
            return;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTypeface(tf);
        p.setTextSize(size);
        // Fake bold thickens the strokes on top of the medium typeface.
        p.setFakeBoldText(true);
        if (!rotated) {
            // The baseline sits one text size below top.
            canvas.drawText(text, x, top + size, p);
        } else {
            canvas.save();
            // Rotated text uses (x, top) as the baseline start, with no size offset. After the 90°
            // turn the text runs downward and the glyphs sit to the right of x.
            canvas.translate(x, top);
            canvas.rotate(90f);
            canvas.drawText(text, 0, 0, p);
            canvas.restore();
        }
    }

    /** Draw {@code bmp} (a W x H slot) rotated 90° CW with its top-left at (x, y). */
    private void image(Canvas canvas, Bitmap bmp, int x, int y, int width, int height) {
        if (bmp == null) {
            return;
        }
        canvas.save();
        // In the rotated frame the slot's bounding box is height wide x width tall,
        // and after the CW turn it fills [x, x+height] x [y, y+width].
        canvas.translate(x + height, y);
        canvas.rotate(90f);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The bitmap is stretched to fill the slot whatever its own size. For example, width 100
        // and height 40 at (10, 20) cover x 10..50 and y 20..120 on the dot grid.
        canvas.drawBitmap(bmp, null, new Rect(0, 0, width, height), p);
        canvas.restore();
    }
}
