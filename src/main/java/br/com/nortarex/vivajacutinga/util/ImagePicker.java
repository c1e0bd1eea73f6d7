package br.com.nortarex.vivajacutinga.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.util.Pair;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture from the device's images.
 */
public class ImagePicker {

    /**
     * Pictures are decoded at most about this many pixels on their longer side.
     */
    private static final int MAX_SIDE = 1280;

    public static Intent getPickImageIntent(Context context) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        return pickIntent;
    }

    /**
     * first is the picked image's Uri, second its decoded Bitmap; either is null when nothing was
     * picked or the image cannot be read.
     */
    public static Pair<Uri, Bitmap> getImageFromResult(Context context, int resultCode, Intent data) {
        Uri uri = null;
        Bitmap bitmap = null;

        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            uri = data.getData();
            bitmap = decodeBitmap(context, uri);
        }

        return new Pair<>(uri, bitmap);
    }

    private static Bitmap decodeBitmap(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream input = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(input, null, options);
            input.close();

            // Halves the size until the longer side fits MAX_SIDE.
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;

            input = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            LogHandler.e("ImagePicker", "decodeBitmap " + uri, e);
            return null;
        }
    }
}
