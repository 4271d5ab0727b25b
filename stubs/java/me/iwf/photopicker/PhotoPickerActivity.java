/*
 * Stand-in for PhotoPicker's picker screen (me.iwf.photopicker, not served): it shows nothing
 * itself; it opens the system picker (ACTION_GET_CONTENT, else ACTION_PICK), copies each picked
 * image into the cache folder and returns the copies' paths under
 * PhotoPicker.KEY_SELECTED_PHOTOS. Needs an <activity> entry in the app's manifest.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Unlike the PhotoPicker library, which shows its own photo grid and hands back the paths of the
 * chosen photos where they lie on the device, this stub hands back paths to copies it writes under
 * the app's cache folder. Each copy is named with a .jpg ending even when its bytes are streamed
 * unchanged from a PNG or WebP source.
 */
public class PhotoPickerActivity extends Activity {
    private static final int PICK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9) > 1);
        if (!getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false)) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp"});
        }
        if (!startPicker(pick)
                && !startPicker(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private boolean startPicker(Intent pick) {
        Intent intent = pick;
        if (getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true)) {
            intent = Intent.createChooser(pick, null).putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        try {
            startActivityForResult(intent, PICK_REQUEST);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            int max = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && paths.size() < max; i++) {
                    addCopy(paths, clip.getItemAt(i).getUri(), null);
                }
            } else if (data.getData() != null) {
                addCopy(paths, data.getData(), null);
            } else if (data.getParcelableExtra("data") instanceof Bitmap) {
                // The camera without an output file answers with a small picture in "data".
                addCopy(paths, null, (Bitmap) data.getParcelableExtra("data"));
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths));
        }
        finish();
    }

    private void addCopy(ArrayList<String> paths, Uri uri, Bitmap bitmap) {
        File dir = new File(getCacheDir(), "photopicker");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    if (in == null) {
                        throw new IOException("No stream for " + uri);
                    }
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            paths.add(file.getPath());
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            file.delete();
        }
    }
}
