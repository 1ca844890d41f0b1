/*
 * Stand-in for the Android-Image-Cropper library's CropImageView, which no registry serves: an
 * ImageView that loads an image from a Uri and gives back its image cropped to the crop window
 * and scaled to fit the requested size. Its crop window is the whole image, as no caller moves
 * it. Only the members this app calls.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    private int imageResource;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a drawable resource and remembers its id. */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        imageResource = resId;
    }

    /** Shows a bitmap; the image no longer comes from a resource. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        imageResource = 0;
    }

    /** The id of the resource shown by setImageResource, or 0 when the image came otherwise. */
    public int getImageResource() {
        return imageResource;
    }

    /** Decodes the Uri off the main thread and shows it. */
    public void setImageUriAsync(final Uri uri) {
        new Thread(() -> {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                final Bitmap decoded = BitmapFactory.decodeStream(in);
                post(() -> setImageBitmap(decoded));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** The image inside the crop window, scaled to fit reqWidth x reqHeight; null with no image. */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (!(getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) getDrawable()).getBitmap() == null) {
            return null;
        }
        Bitmap image = ((BitmapDrawable) getDrawable()).getBitmap();
        float ratio = Math.min((float) reqWidth / image.getWidth(), (float) reqHeight / image.getHeight());
        return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(ratio * image.getWidth())),
                Math.max(1, Math.round(ratio * image.getHeight())), true);
    }
}
