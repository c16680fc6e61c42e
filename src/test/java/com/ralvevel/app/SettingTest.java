/*
 * Drives the account screen into settings and follows the avatar path from start to end. A first
 * tap has its permission request denied. A granted tap then opens the image picker, which leads to
 * a crop request, a write into the crop's output URI, and an upload shown as a circular photo.
 * Media serves the content URIs that the crop step writes and reads back. After a save with a new
 * name, the test checks the server's profile and feeds the settings result back to the account
 * screen, which must stay open and reload.
 */
package com.ralvevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.ralvevel.app.activity.SettingActivity;
import com.ralvevel.app.activity.UserInfoActivity;
import com.ralvevel.app.global.AppConstant;
import com.ralvevel.library.choosephoto.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Settings (version, avatar chain, save) and the account screen's reload after a save. */
public class SettingTest extends AppTest {

    /** MediaStore's image table, which Robolectric lacks: rows of (_id, _data), id = index + 1. */
    public static class Media extends ContentProvider {
        /**
         * Paths in insertion order: the row with id n sits at index n - 1. A deleted row stays as
         * null, so later ids keep their places.
         */
        private final List<String> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            // A null projection gets both columns, so a query that names none still sees the id
            // and the path.
            if (cols == null) cols = new String[]{"_id", "_data"};
            MatrixCursor c = new MatrixCursor(cols);
            // Walks ids from the highest down, so the newest insert comes first: with rows [a, b]
            // the cursor holds (2, b) and then (1, a).
            for (int id = rows.size(); id > 0; id--) {// newest first
                String path = rows.get(id - 1);
                // Skips deleted rows. Any selection at all is taken as a match on the path in
                // args[0], so a lookup by file path returns just that row.
                if (path == null || sel != null && !path.equals(args[0])) continue;
                Object[] row = new Object[cols.length];
                // Every requested column other than _id gets the path.
                for (int k = 0; k < cols.length; k++) row[k] = cols[k].equals("_id") ? (Object) id : path;
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values.getAsString("_data"));
            // The new id is the list size after the add, which matches index + 1 in query and
            // delete.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String sel, String[] args) {
            // Clears the slot rather than removing it, so the ids of later rows don't shift. It
            // reports one row deleted every time.
            rows.set((int) ContentUris.parseId(uri) - 1, null);
            return 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps the id back to its stored path and opens that file, which is how bytes behind
            // the URIs from insert are reached.
            File file = new File(rows.get((int) ContentUris.parseId(uri) - 1));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            return 0;
        }
    }

    /**
     * True only for a circular rounded drawable whose bitmap is 300 px wide and strongly green at
     * (200, 150), that is, the green square crop and not the 400 by 300 blue picked photo. The
     * loose thresholds allow for JPEG colour drift.
     */
    private static boolean showsPhoto(ImageView view) {
        if (!(view.getDrawable() instanceof RoundedBitmapDrawable)) return false;
        RoundedBitmapDrawable round = (RoundedBitmapDrawable) view.getDrawable();
        int pixel = round.getBitmap().getPixel(200, 150);// the crop: green, 300 px square
        return round.isCircular() && round.getBitmap().getWidth() == 300 && Color.green(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndSaved() throws Exception {
        // Registers Media under the authority media, so content URIs with that authority resolve
        // to it for this test.
        Robolectric.setupContentProvider(Media.class, "media");
        String phone = newPhone(), token = newUser(phone, "设置甲");
        loginAs(token);
        UserInfoActivity ui = launch(UserInfoActivity.class);
        waitUntil("the profile", () -> text(ui, R.id.tv_name).equals("设置甲"));
        click(ui, R.id.ll_user_header);
        // The header tap starts settings for a result. This intent is kept so the settings result
        // can be delivered back through it at the end.
        Intent toSetting = shadowOf(ui).getNextStartedActivityForResult().intent;
        SettingActivity setting = launch(SettingActivity.class, toSetting);
        assertEquals("版本 1.0.0", text(setting, R.id.tv_version));
        assertEquals(phone, text(setting, R.id.tv_phone));

        click(setting, R.id.ll_header);// not granted yet: asked, then denied
        String[] asked = shadowOf(setting).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Delivers every asked permission as denied, under request code 1.
        setting.onRequestPermissionsResult(1, asked, denied);
        waitForToast("请开启相机和存储权限");

        // With the permissions granted, the same tap must go on to the picker instead of asking
        // again.
        grantAll();
        // A 400 by 300 blue JPEG serves as the picked photo. Its colour and width differ from the
        // crop's, so showsPhoto can tell which one ends up on screen.
        File photo = new File(app().getExternalFilesDir(null), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(setting, R.id.ll_header);
        Intent picker = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getPath());
        // Hands back the photo's path under select_result, as the picker's result.
        shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        Intent crop = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra("output");
        assertNotEquals(crop.getData(), output);// the picked photo is not written over
        // The output URI also travels as the clip data's first item.
        assertEquals(output, crop.getClipData().getItemAt(0).getUri());
        bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {// as the crop app does
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An empty OK result, so the screen has to find the crop through the output URI it chose
        // and not through the reply.
        shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Passes only once the header shows the green crop as a circle.
        waitUntil("the uploaded avatar", () -> showsPhoto(setting.findViewById(R.id.img_header)));
        assertShown(setting.findViewById(R.id.img_header));

        // The name is typed with surrounding spaces, and the profile check below expects it
        // trimmed.
        type(setting, R.id.tv_name, " 设置乙 ");
        click(setting, R.id.tv_default_menu);
        // Saving closes settings with OK and an exit extra of true.
        waitUntil("the save", setting::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        Intent result = shadowOf(setting).getResultIntent();
        assertTrue(result.getBooleanExtra("exit", false));
        JSONObject info = api("/user/a/info", token).getJSONObject("data");
        assertEquals("设置乙", info.getString("name"));
        String url = info.getString("avatar");
        // The stored avatar is a .jpg under ossUrl, so an uploaded file, not a local path, was
        // saved.
        assertTrue(url, url.startsWith(AppConstant.ossUrl) && url.endsWith(".jpg"));

        // exit=true: the account screen stays and reloads, now showing the uploaded avatar
        shadowOf(ui).receiveResult(toSetting, Activity.RESULT_OK, result);
        assertFalse(ui.isFinishing());
        waitUntil("the reloaded profile", () -> text(ui, R.id.tv_name).equals("设置乙")
                && showsPhoto(ui.findViewById(R.id.img_header)));
    }
}
