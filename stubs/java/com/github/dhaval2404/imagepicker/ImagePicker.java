// Stand-in for dhaval2404's ImagePicker (not served here): asks the system for an image
// (ACTION_GET_CONTENT) and, from the returned Uri, writes the cropped, scaled and compressed JPEG
// into the app's cache. Companion is the static field that Kotlin exposes.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePicker {
    public static final int REQUEST_CODE = 2404;
    public static final Companion Companion = new Companion();

    public static class Companion {
        private Context context;
        private boolean cropSquare;
        private int maxKb;
        private int maxWidth;
        private int maxHeight;

        public Builder with(Activity activity) {
            context = activity.getApplicationContext();
            return new Builder(activity, null);
        }

        public Builder with(Fragment fragment) {
            context = fragment.requireContext().getApplicationContext();
            return new Builder(null, fragment);
        }

        public File getFile(Intent data) {
            // Here the picked image is read, cropped, scaled and compressed only when getFile is
            // called; the library returns a file that its own picker activity has already
            // processed.
            try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // The stub takes the centred square, for example 100 by 60 becomes a 60-pixel
                // square from x 20, whereas the library's cropSquare opens a cropping screen where
                // the user chooses the area.
                if (cropSquare) {
                    int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
                }
                if (maxWidth > 0 && maxHeight > 0) {
                    float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                for (int quality = 100; ; quality -= 10) {
                    jpeg.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
                    if (maxKb <= 0 || jpeg.size() <= maxKb * 1024 || quality <= 10) break;
                }
                File file = new File(context.getCacheDir(), "image_picker_" + Math.abs(data.getData().toString().hashCode()) + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    jpeg.writeTo(out);
                }
                return file;
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        public String getFilePath(Intent data) {
            File file = getFile(data);
            return file == null ? null : file.getAbsolutePath();
        }
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private boolean cropSquare;
        private int maxKb;
        private int maxWidth;
        private int maxHeight;

        Builder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public Builder cropSquare() {
            cropSquare = true;
            return this;
        }

        public Builder compress(int maxSize) {
            maxKb = maxSize;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public void start() {
            Companion.cropSquare = cropSquare;
            Companion.maxKb = maxKb;
            Companion.maxWidth = maxWidth;
            Companion.maxHeight = maxHeight;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            if (fragment != null) fragment.startActivityForResult(intent, REQUEST_CODE);
            else activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
