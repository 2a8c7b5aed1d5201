// Stand-in for com.google.zxing.client.android.CaptureActivity, the camera barcode scanner (a device).
// The frame the camera would give is read from the image file "scanner_frame.png" in the app's
// files directory (Context.getFilesDir()); a run puts it there before the scan starts.
// It is decoded with zxing core and answered at once:
// RESULT_OK with extras "text" and "format" (BarcodeFormat name), or RESULT_CANCELED when there is
// no file or no code in it.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

    public static final String FRAME_FILE = "scanner_frame.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Result result = decode(new File(getFilesDir(), FRAME_FILE));
        if (result != null) {
            Intent data = new Intent();
            // The answer comes in extras "text" and "format"; the zxing scanner app itself answers
            // in SCAN_RESULT and SCAN_RESULT_FORMAT.
            data.putExtra("text", result.getText());
            data.putExtra("format", result.getBarcodeFormat().name());
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Result decode(File frame) {
        if (!frame.isFile()) return null;
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(frame)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (Exception e) {
            return null;
        }
    }
}
