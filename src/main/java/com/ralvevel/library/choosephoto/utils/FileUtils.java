package com.ralvevel.library.choosephoto.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The MediaStore uri of an image file; a file not yet in MediaStore is inserted. Null when
     * the file is neither known nor on disk.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String path = imageFile.getAbsolutePath();
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(base, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst())
                    return ContentUris.withAppendedId(base, cursor.getLong(0));
            } finally {
                cursor.close();
            }
        }
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return resolver.insert(base, values);
        }
        return null;
    }

    /**
     * Decodes the image at uri and writes it as a JPEG to a new file in the external cache dir.
     * Returns that file's path; on failure the returned path does not exist.
     */
    public static String saveBitmapToSD(Context context, Uri uri) {
        File out = new File(context.getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            Bitmap bitmap;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            OutputStream os = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } finally {
                os.close();
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            out.delete();
        }
        return out.getAbsolutePath();
    }

    public static void deleteTempFile(String path) {
        File file = new File(path);
        if (file.exists())
            file.delete();
    }
}
