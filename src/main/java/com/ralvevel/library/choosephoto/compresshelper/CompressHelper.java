package com.ralvevel.library.choosephoto.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks an image to fit maxWidth x maxHeight and saves it as a JPEG in the cache dir.
 */
public class CompressHelper {

    private static CompressHelper INSTANCE;

    private final Context context;
    private final int maxWidth = 720;
    private final int maxHeight = 960;
    private final int quality = 80;

    private CompressHelper(Context context) {
        this.context = context;
    }

    public static synchronized CompressHelper getDefault(Context context) {
        Context app = context.getApplicationContext();
        if (INSTANCE == null || INSTANCE.context != app)
            INSTANCE = new CompressHelper(app);
        return INSTANCE;
    }

    /**
     * Returns the compressed copy, or the given file when it can't be decoded or written.
     */
    public File compressToFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int w = options.outWidth, h = options.outHeight;
        if (w <= 0 || h <= 0)
            return file;
        float ratio = Math.min(1f, Math.min((float) maxWidth / w, (float) maxHeight / h));
        int targetW = Math.max(1, Math.round(w * ratio)), targetH = Math.max(1, Math.round(h * ratio));
        Bitmap bitmap = decodeSampled(file.getAbsolutePath(), options, targetW, targetH);
        if (bitmap == null)
            return file;
        if (bitmap.getWidth() > targetW || bitmap.getHeight() > targetH) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetW, targetH, true);
            if (scaled != bitmap)
                bitmap.recycle();
            bitmap = scaled;
        }
        File dir = context.getCacheDir();
        dir.mkdirs();
        File out = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            } finally {
                os.close();
            }
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Decodes the image whose bounds options holds, halved as often as it stays at least
     * width x height; null when it can't be decoded.
     */
    public static Bitmap decodeSampled(String path, BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
