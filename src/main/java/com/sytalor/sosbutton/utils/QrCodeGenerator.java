/*
 * Renders text as a QR code Bitmap with ZXing, using the highest error-correction level and UTF-8.
 * It copies the bit matrix into a black and white ARGB pixel array. It returns null for null or
 * empty text, or when ZXing reports a WriterException.
 */
package com.sytalor.sosbutton.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeGenerator {

    public static Bitmap createQrCode(String text, int width, int height) {
        try {

            // All three checks come down to null or empty, and either case returns null before any
            // encoding.
            if (text == null || "".equals(text) || text.length() < 1) {
                return null;
            }

            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // Level H lets the code survive more damage, at the cost of denser modules. UTF-8
            // keeps non-Latin text intact.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            BitMatrix matrix = new QRCodeWriter().encode(
                    text, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // The pixels are stored row by row. With a width of 200, the module at x
                        // 3, y 1 lands at index 203.
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(
                    width, height, Bitmap.Config.ARGB_8888);
            // A stride equal to width matches the row-major layout used to fill the array.
            bitmap.setPixels(
                    pixels, 0, width, 0, 0, width, height);

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }
}
