package ru.sytelix.geoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import java.io.File;

public class ImageUtils {

    /**
     * Decoded pictures are sampled down until their shorter side is close to this many pixels.
     */
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * Shows the file's picture cropped to a centred square, or the placeholder when the file can't
     * be decoded.
     */
    public static void setSquareLocalImage(@NonNull Context context, @NonNull ImageView imageView,
                                           @NonNull File file, @DrawableRes int placeholder) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int side = Math.min(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = side > 0 ? BitmapFactory.decodeFile(file.getPath(), options) : null;
        if (bitmap == null) {
            imageView.setImageResource(placeholder);
        } else {
            side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, side, side));
        }
    }
}
