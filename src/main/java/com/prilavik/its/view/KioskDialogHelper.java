package com.prilavik.its.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shared setup for the app's full-screen dialogs: transparent full-screen
 * immersive window, and QR rendering.
 */
public final class KioskDialogHelper {

    private KioskDialogHelper() {
    }

    /**
     * Makes {@code window} full-screen (status bar + nav bar hidden,
     * background transparent) and puts it into immersive sticky mode.
     */
    public static void applyFullscreen(Window window) {
        if (window == null) {
            return;
        }
        // The background is transparent, so only the dialog's own content shows, with no default
        // frame around it.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Passing the same bits as value and mask sets these two flags and leaves the other window
        // flags alone.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The LAYOUT_ flags lay content out as if the bars were hidden, so it doesn't shift when
        // they reappear.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | 0x0006    // HIDE_NAVIGATION | FULLSCREEN
                | 0x1000;   // IMMERSIVE_STICKY
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Renders {@code content} as a square QR bitmap of {@code sizePx} pixels.
     * Returns null on encoding failure. Dark modules, white background, no quiet
     * zone.
     */
    public static Bitmap generateQr(String content, int sizePx) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            hints.put(EncodeHintType.MARGIN, 0);
            // The matrix can be larger than sizePx when the code has more modules than pixels, so
            // the bitmap uses the matrix size. Modules get whole pixels and the remainder becomes
            // white padding: 25 modules at 110 px give 4-px modules and 5 px on each side.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    sizePx, sizePx, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF0F0F23 : 0xFFFFFFFF);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
