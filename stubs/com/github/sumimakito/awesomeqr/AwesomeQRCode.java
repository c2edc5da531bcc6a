// Stands in for com.github.sumimakito.awesomeqr.AwesomeQRCode (JitPack com.github.SumiMakito:AwesomeQRCode 1.x, served by no
// registry): only the Renderer calls AndroidQrGenerator makes. The QR encoding is done by com.google.zxing:core.
package com.github.sumimakito.awesomeqr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class AwesomeQRCode {

    /** Draws a square QR code of black dots on white; dotScale is the share of each module a dot fills. */
    public static class Renderer {
        private String contents;
        private int size;
        private float dotScale = 1f;

        public Renderer contents(String contents) {
            this.contents = contents;
            return this;
        }

        public Renderer size(int size) {
            this.size = size;
            return this;
        }

        public Renderer dotScale(float dotScale) {
            this.dotScale = dotScale;
            return this;
        }

        public Bitmap render() throws WriterException {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Width and height 0: one matrix cell per module, quiet zone included.
            BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, 0, 0, hints);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            float module = (float) size / matrix.getWidth();
            float inset = module * (1f - dotScale) / 2f;
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        // Whole pixels, so neighbouring dots meet without grey seams.
                        canvas.drawRect(Math.round(x * module + inset), Math.round(y * module + inset),
                                Math.round((x + 1) * module - inset), Math.round((y + 1) * module - inset), paint);
                    }
                }
            }
            return bitmap;
        }
    }
}
