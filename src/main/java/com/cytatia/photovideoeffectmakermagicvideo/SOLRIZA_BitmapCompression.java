/*
 * Decodes images at a reduced size and turns them upright by their EXIF orientation tag. Each
 * decode first reads only the bounds, picks a power-of-two inSampleSize from them, then decodes
 * the pixels. getCorrectlyOrientedImage also scales the result exactly to a maximum side. It opens
 * the same URI three times: for bounds, for pixels and for EXIF. Only the 90, 180 and 270 degree
 * tags rotate; any other value, flips included, returns the bitmap unchanged.
 */
package com.cytatia.photovideoeffectmakermagicvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes photos sampled down to about the size needed, turned upright by their EXIF orientation.
 */
public class SOLRIZA_BitmapCompression
{
    /** Largest power of two that keeps both sides at least the requested size. */
    private static int sampleSize(BitmapFactory.Options options, int reqHeight, int reqWidth)
    {
        // Example: 4000x3000 with 1000x1000 requested. Halving once gives 2000 and 1500, both at
        // least 1000, so the sample becomes 2. Halving again gives 750 for one side, which is
        // below 1000, so the result stays 2.
        int sample = 1;
        while (options.outHeight / (sample * 2) >= reqHeight && options.outWidth / (sample * 2) >= reqWidth)
            sample *= 2;
        return sample;
    }

    public static Bitmap decodeFile(File f, int reqHeight, int reqWidth)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        // sampleSize takes the height before the width, matching this method's parameter order.
        options.inSampleSize = sampleSize(options, reqHeight, reqWidth);
        options.inJustDecodeBounds = false;
        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
    }

    public static Bitmap adjustImageOrientation(File f, Bitmap image)
    {
        try
        {
            // If the EXIF data cannot be read, the image is returned unrotated.
            return rotate(image, new ExifInterface(f.getAbsolutePath()));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return image;
        }
    }

    private static Bitmap rotate(Bitmap image, ExifInterface exif)
    {
        int degrees;
        // A missing tag counts as ORIENTATION_NORMAL, so the image is returned as is.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
        {
            case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            default: return image;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 and 270 the new bitmap has width and height swapped; true turns on filtering.
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /** Longer side at most maxSize (sampled, then scaled down exactly), turned upright; IOException if it can't be read. */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxSize) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = context.getContentResolver().openInputStream(uri);
        // This pass consumes the stream, so the real decode opens a fresh one.
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Example: longer side 4000, maxSize 1000. Halving gives 2000 and then 1000, both at least
        // 1000, so the sample becomes 4. The next halving gives 500, which stops the loop. With
        // maxSize 1500 the loop stops at 2, leaving a longer side of 2000 for the exact scaling
        // below.
        while (longer / (sample * 2) >= maxSize)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        is = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();
        // Null means the content is unreadable or not an image.
        if (bitmap == null)
            throw new IOException("Cannot decode " + uri);

        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxSize)
        {
            // Example: 2000x1500 with maxSize 1500 gives scale 0.75, so 1500x1125; Math.max(1, …)
            // keeps each side at least one pixel.
            float scale = maxSize / (float) longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }

        is = context.getContentResolver().openInputStream(uri);
        try
        {
            // Rotation runs on the already scaled bitmap.
            return rotate(bitmap, new ExifInterface(is));
        }
        finally
        {
            // The third stream is closed even when reading EXIF or rotating throws.
            is.close();
        }
    }
}
