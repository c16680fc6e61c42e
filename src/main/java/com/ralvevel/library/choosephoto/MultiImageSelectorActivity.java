/*
 * Lists every image row MediaStore reports, newest first, in a three-column grid of square cells,
 * and finishes with a one-element path list when a cell is picked. onCreate builds the views in
 * code and creates the adapter before it calls loadImages, which fills mImages and notifies that
 * adapter. When the camera cell is enabled it sits at position 0 and shifts every image by one, so
 * getItem maps positions and returns null for that cell. Picking it runs openCamera and then
 * onActivityResult, which share mCameraFile and mCameraUri. Thumbnails are decoded lazily and kept
 * in a small cache.
 */
package com.ralvevel.library.choosephoto;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevel.library.choosephoto.compresshelper.CompressHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Image picker built in code: a grid of the device's images (newest first), a camera cell first
 * when asked. Returns the chosen absolute paths under {@link #EXTRA_RESULT}.
 */
public class MultiImageSelectorActivity extends AppCompatActivity {

    /**
     * Boolean extra; when it is absent the camera cell is shown.
     */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /**
     * Result key for an ArrayList of absolute paths, which finishWith always fills with exactly
     * one entry.
     */
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Request code that onActivityResult matches to tell a capture result apart from others.
     */
    private static final int REQUEST_CAMERA = 100;
    /**
     * Target edge in pixels for decodeSampled: the decoded thumbnail is at least this on both
     * sides unless the image itself is smaller, and one side stays under twice this.
     */
    private static final int THUMB_SIZE = 240;

    private final ArrayList<String> mImages = new ArrayList<>();
    /**
     * LruCache's default sizeOf counts each entry as 1, so this holds at most 60 thumbnails keyed
     * by path and evicts the least recently used.
     */
    private final LruCache<String, Bitmap> mThumbs = new LruCache<>(60);
    private boolean mShowCamera;
    private BaseAdapter mAdapter;
    private File mCameraFile;
    private Uri mCameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to true, so callers must pass false to hide the camera cell.
        mShowCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.DKGRAY);
        // At density 2.0, pad is 16px, so the bar gets 32px on the left and 16px on the other
        // sides.
        int pad = dp(8);
        bar.setPadding(pad * 2, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Zero width with weight 1 lets the title fill whatever width the bar has left.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(dp(2));
        grid.setVerticalSpacing(dp(2));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // The adapter must exist before loadImages runs, because loadImages calls
        // notifyDataSetChanged on it.
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The camera check comes first because getItem returns null for position 0 when
                // the camera cell is on.
                if (mShowCamera && position == 0) {
                    openCamera();
                    return;
                }
                finishWith((String) mAdapter.getItem(position));
            }
        });
        // Zero height with weight 1 gives the grid all the height below the bar.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        loadImages();
    }

    private void loadImages() {
        // Only the DATA column is requested, so getString(0) below reads the file path; DATE_ADDED
        // DESC puts the newest images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid with only the camera cell, or empty when that cell is off.
        if (cursor == null)
            return;
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped so that null from getItem stays reserved for the
                // camera cell.
                if (path != null)
                    mImages.add(path);
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The camera writes into a new file in the app's pictures dir, handed over as a MediaStore uri.
     */
    private void openCamera() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The file name is built from the current time in milliseconds.
        mCameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, mCameraFile.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The camera app writes to this row's uri; insert can return null, which the cancel branch
        // checks before deleting.
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        // These flags let the camera app write the photo to the uri and read it back.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results that arrive with no capture pending, are ignored.
        if (requestCode != REQUEST_CAMERA || mCameraFile == null)
            return;
        if (resultCode == RESULT_OK) {
            // The file path is returned rather than the uri, so callers get the same kind of value
            // as a grid pick.
            finishWith(mCameraFile.getAbsolutePath());
        } else {
            // 取消拍照: drop the unused file and its MediaStore row.
            if (mCameraUri != null)
                getContentResolver().delete(mCameraUri, null, null);
            mCameraFile.delete();
            // Clearing the file makes the check above ignore any further result for this request.
            mCameraFile = null;
            mCameraUri = null;
        }
    }

    /**
     * setResult comes before finish so the caller receives RESULT_OK together with the list.
     */
    private void finishWith(String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private int dp(int value) {
        // Scales dp by density and rounds; at density 2.75, dp(2) is 5.5, which rounds to 6.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Cache hits return at once. Otherwise a bounds-only pass fills outWidth and outHeight, which
     * decodeSampled needs to choose its sample size. For a 4000x3000 image the sample doubles to
     * 8, since one more halving would give 250x187, under 240, so a 500x375 bitmap is decoded. A
     * failed decode is not cached and is tried again on the next bind.
     */
    private Bitmap thumbnail(String path) {
        Bitmap bitmap = mThumbs.get(path);
        if (bitmap != null)
            return bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, decodeFile returns no bitmap and only fills in the dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        bitmap = CompressHelper.decodeSampled(path, options, THUMB_SIZE, THUMB_SIZE);
        if (bitmap != null)
            mThumbs.put(path, bitmap);
        return bitmap;
    }

    /**
     * A cell as tall as it is wide.
     */
    private static class SquareLayout extends FrameLayout {
        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec makes each cell as tall as the column
            // width the grid assigns.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra slot for the camera cell when it is shown.
            return mImages.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // With the camera cell on, position 0 maps to null and position n to index n - 1; for
            // example, position 3 returns mImages.get(2).
            return mShowCamera ? (position == 0 ? null : mImages.get(position - 1)) : mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because every cell this adapter creates is a SquareLayout.
            SquareLayout cell = (SquareLayout) convertView;
            if (cell == null) {
                cell = new SquareLayout(MultiImageSelectorActivity.this);
                ImageView image = new ImageView(MultiImageSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView label = new TextView(MultiImageSelectorActivity.this);
                label.setTextColor(Color.WHITE);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            // Child order is fixed when the cell is created, with the image at index 0 and the
            // label at index 1, so recycled cells are read the same way.
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView label = (TextView) cell.getChildAt(1);
            String path = (String) getItem(position);
            // the camera cell is the one without a path
            image.setImageBitmap(path == null ? null : thumbnail(path));
            // Background and label are set on every bind, for image and camera cells alike,
            // because a recycled cell still shows what its previous position set.
            cell.setBackgroundColor(path == null ? Color.GRAY : Color.LTGRAY);
            label.setText(path == null ? "拍照" : "");
            return cell;
        }
    }
}
