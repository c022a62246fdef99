/*
 * Serves the request left in AlbumBuilder.pending, either by listing image files under external
 * storage in a tap-to-pick grid or by launching the camera app with a FileProvider URI for a new
 * file. Both paths end in pick or cancel, which clear pending, finish the screen and only then
 * answer the builder's callback with a one-item list or onCancel. The camera file's path is kept
 * in the saved state, so a recreated screen can still read the photo when the result arrives.
 */
package com.draravex.ciyuanlj.photo.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.photo.builder.AlbumBuilder;
import com.draravex.ciyuanlj.photo.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The picker screen for AlbumBuilder.pending: a grid of the photos in DCIM and Pictures (newest
 * first) where one tap picks, or, for the camera, the camera app writing a new file in DCIM/Camera.
 * Back or a cancelled camera answers onCancel.
 */
public class EasyPhotosActivity extends Activity {
    /**
     * Held here because pending is cleared before the callback runs.
     */
    private AlbumBuilder builder;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        builder = AlbumBuilder.pending;
        // With no request there is no callback to answer, so the screen just closes.
        if (builder == null) {
            finish();
        } else if (builder.isCamera) {
            // After recreation the camera is already running, so only the target file is restored
            // and no second capture starts.
            if (savedInstanceState != null) {
                cameraFile = new File(savedInstanceState.getString("camera_file"));
            } else {
                openCamera();
            }
        } else {
            showAlbum();
        }
    }

    private void openCamera() {
        // The FileProvider authority set on the builder must cover this external-storage path, or
        // getUriForFile throws.
        File dir = new File(folder(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // The millisecond time gives each capture its own name.
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, builder.fileProviderAuthority, cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // Request code 1 is the only request, so onActivityResult does not check it.
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            // With no camera app the request is answered as cancelled.
            cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // length() is 0 when the file is missing or empty, so an OK result with nothing written
        // counts as cancelled.
        if (resultCode == RESULT_OK && cameraFile.length() > 0) {
            // Asks the media scanner to index the new photo.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
            pick(cameraFile);
        } else {
            // Removes any empty file left at the target path.
            cameraFile.delete();
            cancel();
        }
    }

    private void showAlbum() {
        setContentView(R.layout.activity_easy_photos);
        final List<File> photos = new ArrayList<>();
        collect(folder(Environment.DIRECTORY_DCIM), photos);
        collect(folder(Environment.DIRECTORY_PICTURES), photos);
        collect(folder("Images"), photos);
        // Newest first by last-modified time.
        Collections.sort(photos, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // Three cells per row: a 1080 px wide screen gives 360 px square cells.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = findViewById(R.id.photo_grid);
        grid.setEmptyView(findViewById(R.id.photo_empty));
        grid.setAdapter(new ArrayAdapter<File>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused, and the image is loaded again for each bind.
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(EasyPhotosActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                builder.imageEngine.loadPhoto(EasyPhotosActivity.this, Uri.fromFile(photos.get(position)), cell);
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> pick(photos.get(position)));
    }

    /** A top folder of external storage, the root the app's other files and the FileProvider use. */
    private static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    private static void collect(File dir, List<File> out) {
        // listFiles gives null for a missing or unreadable folder, which is skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            // Hidden files and hidden folders, with everything under them, are left out.
            if (name.startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                collect(f, out);
            } else if (name.matches(".+\\.(jpe?g|png|webp|bmp|gif)")) {
                out.add(f);
            }
        }
    }

    private void pick(File file) {
        Photo photo = new Photo();
        photo.path = file.getAbsolutePath();
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo);
        // Cleared before the callback, so a new request started from inside the callback is not
        // wiped out.
        AlbumBuilder.pending = null;
        finish();
        builder.callback.onResult(photos, false);
    }

    private void cancel() {
        AlbumBuilder.pending = null;
        finish();
        builder.callback.onCancel();
    }

    @Override
    public void onBackPressed() {
        // Back answers onCancel instead of closing silently.
        cancel();
    }
}
