/*
 * Loads, scales, rotates, encodes and saves bitmaps for note attachments, and reads EXIF
 * orientation and GPS data from image files. getThumbnail is the main path: it checks a disk
 * cache, otherwise decodes by file type. Photos go through decodeSampled, which downsamples and
 * applies the rotation from readExifRotation, and the result is shaped by scaleToFit and
 * scaleAndCrop before being written back to the cache as JPEG. Other methods encode bitmaps to PNG
 * or JPEG bytes or files, or resolve a picked image URI to a File handed to a callback. Several
 * helpers recycle their input bitmap, so callers must keep only the returned one.
 */
package org.quadarix.gnotes.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drew.imaging.ImageMetadataReader;
import com.drew.lang.Rational;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.GpsDirectory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.constants.Constants.FileType;
import org.quadarix.gnotes.constants.FileConstants.AppFiles;
import org.quadarix.gnotes.imageloader.ImageCache;
import org.quadarix.gnotes.analytics.AppLog;

public final class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * Writes the bitmap as PNG and returns the same File whether or not the write worked, because
     * open and write errors are only logged. Callers cannot detect failure from the return value.
     * The nested finally blocks make close run even when flush throws.
     */
    public static File writeBitmap(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(ImageUtils.toPngBytes(bitmap));
        } catch (FileNotFoundException of) {
            AppLog.error(TAG, of.getMessage(), of);
        } catch (IOException other) {
            AppLog.error(TAG, other.getMessage(), other);
        } finally {
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                    AppLog.error(TAG, e.getMessage(), e);
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        AppLog.error(TAG, e.getMessage(), e);
                    }
                }
            }
        }
        return file;
    }

    /**
     * Encodes wholly in memory. PNG is lossless, so the quality argument of 100 does not change
     * the output.
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        byte[] retArray;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        retArray = stream.toByteArray();

        return retArray;
    }



    /**
     * Picks one uniform scale from the shorter side: portrait images use desiredWidth / width,
     * others use desiredHeight / height. For example, 200x300 to 68x68 gives 68 / 200 = 0.34.
     * setScale resets the caller's matrix to a pure scale before scaleAndCrop reworks it.
     */
    private static Bitmap scaleToFit(Bitmap bitmap, int desiredWidth,
            int desiredHeight, Matrix matrix, boolean crop)
    {
        if (bitmap == null) {
            return null;
        }

        float width = bitmap.getWidth();

        float height = bitmap.getHeight();

        float scale;
        if (width < height) {
            scale = desiredWidth / width;
        } else {
            scale = desiredHeight / height;
        }
        matrix.setScale(scale, scale);
        return scaleAndCrop(matrix, bitmap, desiredWidth, desiredHeight, crop);
    }

    /**
     * Returns null when the file does not exist. Steps run in a fixed order: cache read for
     * non-video types, decode by type, resize or pad, then cache write. The thumbnail target is
     * 68dp converted to pixels for both sides.
     */
    public static Bitmap getThumbnail(Context context, String filepath,
            FileType type)
    {
        Bitmap res = null;

        File picFile = new File(filepath);
        if (!picFile.exists()) {
            return null;
        }

        int thumbsWidth = DisplayUtils.dpToPx(context, 68);
        int thumbsHeight = DisplayUtils.dpToPx(context, 68);
        int rotate = 0;
        Matrix rotateMatrix = new Matrix();

        // Videos take no EXIF rotation, so rotate stays 0 and the matrix stays identity.
        if (type == FileType.VIDEO) {

        } else {
            rotate = readExifRotation(filepath);
            rotateMatrix.setRotate(rotate);
        }

        // The cache directory may be null, in which case cacheFile stays null and both cache read
        // and cache write are skipped.
        File diskCacheDir = ImageCache.getDiskCacheFile(context, "thumbs_scrollable");
        File cacheFile = null;
        if (diskCacheDir != null)
        {
            // Maps a path under the notes folder onto the thumbnail cache directory; paths outside
            // that folder get no cache file, and the check before writing keeps the cache write
            // inside the app directory.
            String cacheFilePath = filepath.replace(AppFiles.GNotes_Folder + "notes/", diskCacheDir.toString());
            if (!cacheFilePath.equals(filepath)) {
                cacheFile = new File(cacheFilePath);
            }
        }

        // Videos are never served from the cache and are extracted again on every call, although
        // their thumbnails still reach the cache write below.
        if (type != FileType.VIDEO && cacheFile != null && cacheFile.exists()) {
            try {
                res = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                AppLog.error(TAG, e.toString(), e);
                // After an out-of-memory error here, res stays null, so the code falls through to
                // a fresh decode of the source file.
                System.gc();
            }
        }

        if (res == null) {
            try {
                if (type == FileType.PHOTO) {
                    // A count of 9 allows up to ten decode attempts, because decodeSampled retries
                    // only while the decode returns null and count is above zero.
                    res = decodeSampled(filepath, thumbsWidth, thumbsHeight,
                            rotate, 9);
                } else if (type == FileType.VIDEO) {
                    // Kind 1 asks the platform for its mini thumbnail. extractThumbnail then
                    // centre-crops it to a fixed 120x90 pixels, not scaled by screen density.
                    res = ThumbnailUtils.createVideoThumbnail(filepath, 1);
                    res = ThumbnailUtils
                            .extractThumbnail(res, 120, 90);
                } else {
                    // All types other than photo and video, handwriting included, are decoded at
                    // full size.
                    res = BitmapFactory.decodeFile(filepath);
                }
            } catch (OutOfMemoryError e) {
                AppLog.error(TAG, "", e);
                System.gc();
                res = null;
            }
            if (res != null) {
                // Handwriting is drawn at the top left of a square as wide as its longer side and
                // filled with the background colour. This gives transparent areas a fill before
                // JPEG encoding. ARGB_4444 halves memory against ARGB_8888. When this succeeds,
                // the square is returned at that size, not shrunk to the thumbnail size. Only the
                // out-of-memory fallback scales it, without cropping.
                if (type == FileType.HAND_WRITE) {
                    int side = Math.max(res.getWidth(), res.getHeight());
                    try {
                        Paint paint = new Paint();
                        paint.setColor(context.getResources().getColor(
                                R.color.paint_handwrite_bg));
                        Bitmap bmp = Bitmap.createBitmap(side, side,
                                Bitmap.Config.ARGB_4444);
                        Canvas canvas = new Canvas(bmp);
                        canvas.drawPaint(paint);
                        canvas.drawRect(0, 0, side, side, paint);
                        canvas.drawBitmap(res, 0, 0, null);
                        res = bmp;
                    } catch (OutOfMemoryError e) {
                        res = scaleToFit(res, thumbsWidth, thumbsHeight,
                                rotateMatrix, false);
                    }
                } else {
                    // Non-handwriting results are scaled and cropped to the thumbnail size.
                    // scaleAndCrop may recycle the decoded bitmap it receives.
                    res = scaleToFit(res, thumbsWidth, thumbsHeight,
                            rotateMatrix, true);
                }

                if (res != null
                        && cacheFile != null
                        && cacheFile.getAbsolutePath().startsWith(
                                AppFiles.GNOTES_DIR.getAbsolutePath())) {
                    // mkdirs creates cache subfolders that mirror the note's folder layout. The
                    // delete drops any stale thumbnail before the new JPEG is written at quality
                    // 100.
                    cacheFile.getParentFile().mkdirs();
                    cacheFile.delete();
                    FileOutputStream thumbFout = null;
                    try {
                        thumbFout = new FileOutputStream(cacheFile);
                        res.compress(Bitmap.CompressFormat.JPEG, 100, thumbFout);
                    } catch (FileNotFoundException e) {
                        AppLog.error(TAG, "paint file not find", e);
                    } finally {
                        if (thumbFout != null) {
                            try {
                                thumbFout.close();
                            } catch (IOException e) {
                                AppLog.error(TAG, e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * The first pass reads only the bounds, and an unreadable or cancelled file returns null. The
     * sample size comes from whichever dimension is closer to its target, using integer division.
     * For example, a 4000x3000 image against 68x68 picks height (2932 < 3932), giving ratio 3000 /
     * 68 = 44 and inSampleSize 2^floor(log2 44) = 32, which decodes at about 125x93. A ratio of 0
     * gives a sample size of 0, and BitmapFactory treats that as 1.
     */
    private static Bitmap decodeSampled(String filepath, int desiredWidth,
            int desiredHeight, int rotate, int count)
    {
        Bitmap res;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, opts);

            if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
                return null;
            }

            boolean useHeight = Math.abs(opts.outHeight - desiredHeight) < Math
                    .abs(opts.outWidth - desiredWidth);
            double ratio = useHeight ? (double) (opts.outHeight / desiredHeight)
                    : opts.outWidth / desiredWidth;
            // largest power of two not above the size ratio
            opts.inSampleSize = (int) Math.pow(2.,
                    Math.floor(Math.log(ratio) / Math.log(2.)));

            opts.inJustDecodeBounds = false;
            opts.inDither = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            res = BitmapFactory.decodeFile(filepath, opts);

            // The rotated copy replaces the decoded bitmap, and the original is recycled when a
            // new one was made. If createBitmap throws, the unrotated bitmap is kept.
            if (res != null && rotate != 0) {
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.setRotate(rotate);
                try {
                    Bitmap scrBitmap = Bitmap.createBitmap(res, 0, 0,
                            res.getWidth(), res.getHeight(), rotateMatrix, true);
                    if (scrBitmap != res) {
                        res.recycle();
                    }
                    if (scrBitmap != null) {
                        res = scrBitmap;
                    }
                } catch (Exception e) {
                    System.gc();
                    AppLog.error(TAG, e.toString(), e);
                }
            }
            // Retries run only when decoding returned null. An out-of-memory error in any attempt
            // jumps to the catch below and returns null with no further retry.
            if (res == null && count > 0) {
                res = decodeSampled(filepath, desiredWidth, desiredHeight,
                        rotate, count - 1);
            }
        } catch (OutOfMemoryError e) {
            res = null;
            AppLog.error(TAG, e.getMessage(), e);
        } catch (Exception e) {
            res = null;
            AppLog.error(TAG, e.getMessage(), e);
        }

        return res;
    }

    /**
     * Draws an opaque rounded rectangle with a 4-pixel radius as a mask. SRC_IN then keeps source
     * pixels only inside it, leaving the corners transparent. The source is not recycled, and if
     * an Exception occurs the source itself is returned; an OutOfMemoryError is not caught here.
     */
    public static Bitmap roundCorners(Bitmap src) {
        Bitmap output;
        try {
            output = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, src.getWidth(),
                    src.getHeight()));
            final float roundPx = 4;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(),
                    src.getHeight()), rect, paint);
        } catch (Exception e) {
            return src;
        }
        return output;
    }

    /**
     * Fits the bitmap so it covers the target. An image wider than the target aspect is scaled to
     * the target height; any other image is scaled to the target width. A factor between 0.9 and
     * 1.0 counts as close enough and skips rescaling. For example, 125x93 to 68x68 has aspect 1.34
     * > 1, so rw = 68 / 93 = 0.731, giving about 91x68.
     */
    private static Bitmap scaleAndCrop(Matrix matrix, Bitmap bitmap,
            int desiredWidth, int desiredHeight, boolean crop) {
        try {
            boolean needRescale = false;
            float sw = bitmap.getWidth();
            float sh = bitmap.getHeight();
            if ((sw / sh) > ((float) desiredWidth / desiredHeight)) {
                float rw = (float) desiredHeight / sh;
                if (!(rw < 0.9f) && !(rw > 1.0f)) {

                } else {
                    needRescale = true;
                    matrix.setScale(rw, rw);
                }

            } else {
                float rw = (float) desiredWidth / sw;
                if (!(rw < 0.9f) && !(rw > 1.0f)) {

                } else {
                    needRescale = true;
                    matrix.setScale(rw, rw);
                }

            }

            Bitmap scrBitmap;
            if(needRescale){
                scrBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }else{
                scrBitmap = bitmap;
            }
            // Once a scaled copy exists, the input is recycled, so callers must use only the
            // returned bitmap.
            if (scrBitmap != bitmap) {
                bitmap.recycle();
            }
            // The crop offset is one eighth of the excess, not half, so crops lean toward the top
            // left. In the 91x68 example the excess width 23 gives an x offset of 2. Without crop
            // the offsets are 0 and the top-left corner is kept.
            int width = crop ? Math.max(0, scrBitmap.getWidth() - desiredWidth)
                    : 0;
            int height = crop ? Math.max(0, scrBitmap.getHeight()
                    - desiredHeight) : 0;

            try {
                // If the scaled bitmap is smaller than the target, which can happen after an
                // unscaled 0.9 to 1.0 fit, createBitmap throws and the uncropped scaled bitmap is
                // returned.
                Bitmap b2 = Bitmap.createBitmap(scrBitmap, width / 8,
                        height / 8, desiredWidth, desiredHeight);
                if (b2 != scrBitmap && scrBitmap != bitmap) {
                    scrBitmap.recycle();
                }
                bitmap = b2;
            } catch (Exception e) {
                bitmap = scrBitmap;
            }
        } catch (Exception e) {
            return bitmap;
        }

        return bitmap;
    }

    /**
     * Only the three pure rotation orientations map to degrees. Mirrored or normal orientations
     * give 0, as does any failure such as an unreadable file or an image with no IFD0 directory,
     * because the exception is swallowed.
     */
    private static int readExifRotation(String filepath) {
        File file = new File(filepath);
        int orientation = 0;

        try {
            Metadata metadata = ImageMetadataReader.readMetadata(file);
            ExifIFD0Directory exifDir = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
            // 274 is the EXIF orientation tag
            int orientationIn = exifDir.getInt(274);

            switch (orientationIn) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    break;
            }

        } catch (Exception ex) {
        }

        return orientation;
    }

    /**
     * Converts degrees, minutes and seconds rationals to signed decimal degrees. For example, 40,
     * 26, 46 with ref "S" gives -(40 + 26/60 + 46/3600) = -40.446. An image with no GPS directory
     * yields {0, 0}, not null. Null is returned when reading throws, for example on a missing tag
     * or a short array, or when either value is NaN.
     */
    public static double[] readGpsCoordinates(String filepath) {
        double longitude = 0;
        double latitude = 0;
        boolean exceptionType = false;

        try {
            File file = new File(filepath);
            Metadata metadata = ImageMetadataReader.readMetadata(file);

            if (metadata.containsDirectoryOfType(GpsDirectory.class)) {
                GpsDirectory gpsDirectory = metadata
                        .getFirstDirectoryOfType(GpsDirectory.class);
                // GPS tags: 1 latitude ref, 2 latitude, 3 longitude ref, 4 longitude
                Rational[] lats = gpsDirectory.getRationalArray(2);
                Rational[] lngs = gpsDirectory.getRationalArray(4);

                String latitudeRef = gpsDirectory.getString(1);
                int flipLatitude = TextHelper.equalsIgnoreCase(latitudeRef, "S") ? -1 : 1;
                String longitudeRef = gpsDirectory.getString(3);
                int flipLongitude = TextHelper.equalsIgnoreCase(longitudeRef, "W") ? -1 : 1;
                latitude = flipLatitude * (Math.abs(lats[0].doubleValue()) + (lats[1].doubleValue() / 60) + (lats[2].doubleValue() / 3600));
                longitude = flipLongitude * (Math.abs(lngs[0].doubleValue()) + (lngs[1].doubleValue() / 60) + (lngs[2].doubleValue() / 3600));

                if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
                    exceptionType = true;
                }
            }

        } catch (Exception ex) {
            exceptionType = true;
            AppLog.error(TAG, ex.getMessage(), ex);
        }

        // Array order is latitude first, then longitude.
        return !exceptionType ? new double[] { latitude, longitude } : null;
    }

    /**
     * Passing Integer.MAX_VALUE as the width target makes decodeSampled almost always size its
     * sampling by height against size. No EXIF rotation is applied. The result is then scaled so
     * its longer side equals size, unless the factor is already between 0.9 and 1.0. For example,
     * a sampled 2000x1500 with size 1024 gives rw 0.512 and 1024x768. A smaller image is scaled
     * up.
     */
    public static byte[] loadJpegBytes(String sourceFilePath, int size) {
        Matrix rotateMatrix = new Matrix();
        Bitmap sourceBitmap;

        try {
            sourceBitmap = decodeSampled(sourceFilePath, 0x7fffffff, size, 0, 5);
            if (sourceBitmap == null) {
                return null;
            }
        } catch (OutOfMemoryError e) {
            AppLog.error(TAG, e.getMessage(), e);
            return null;
        } catch (Exception e) {
            AppLog.error(TAG, e.toString(), e);
            return null;
        }

        int imageWidth = sourceBitmap.getWidth();
        int imageHeight = sourceBitmap.getHeight();
        int imageWH = imageWidth > imageHeight ? imageWidth : imageHeight;
        float rw = size / (float) (imageWH);
        // A null matrix marks the no-rescale case tested below. Despite its name, the matrix holds
        // only a scale.
        if (!(rw < 0.9f) && !(rw > 1.0f)) {
            rotateMatrix = null;
        } else {
            rotateMatrix.setScale(rw, rw);
        }

        Bitmap scrBitmap;

        if (rotateMatrix != null) {
            scrBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                    imageWidth, imageHeight, rotateMatrix, true);
        } else {
            scrBitmap = sourceBitmap;
        }
        if (scrBitmap != sourceBitmap) {
            sourceBitmap.recycle();
            sourceBitmap = scrBitmap;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The bitmap is encoded at JPEG quality 80 and recycled only on success. The returned
            // bytes are the caller's only copy of the image.
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            byte[] bytes = out.toByteArray();
            out.flush();
            out.close();
            sourceBitmap.recycle();
            return bytes;
        } catch (FileNotFoundException e) {
            AppLog.error(TAG, "file not find", e);
        } catch (IOException e) {
            AppLog.error(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * The callback receives the resolved File, but several paths return without calling it: an
     * empty DATA path, a rewritten gallery URI whose cursor lacks DISPLAY_NAME, or any exception,
     * which is only logged. The query runs on the URI before any gallery rewrite.
     */
    public static void getPhotoFromUri(Activity contexts, Uri photoUri, FileCallback2 callback) {
        // Media documents URIs go straight to resolveFileFromUri; other URIs are first resolved
        // through the media store DATA column.
        if (!TextUtils.equals(photoUri.getAuthority(),
                "com.android.providers.media.documents"))
        {
            String[] proj = { MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME };
            Cursor cursor = null;
            try {
                cursor = contexts.getContentResolver().query(photoUri, proj,
                        null, null, null);
                // Legacy gallery URIs are rewritten so they skip the DATA lookup and are resolved
                // by resolveFileFromUri.
                if (photoUri.toString().startsWith(
                        "content://com.android.gallery3d.provider"))
                {
                    photoUri = Uri
                            .parse(photoUri.toString().replace(
                                    "com.android.gallery3d",
                                    "com.google.android.gallery3d"));
                }

                String filePath = null;
                if (cursor != null && cursor.moveToFirst()
                        && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                    int column_index = cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    // Rewritten gallery URIs ignore the DATA column and need only a DISPLAY_NAME
                    // column before falling through to resolveFileFromUri.
                    if (!photoUri.toString().startsWith(
                            "content://com.google.android.gallery3d"))
                    {
                        filePath = cursor.getString(column_index);

                        if (TextUtils.isEmpty(filePath)) {
                            String errorMsg = "getPhotoByUriOldVersion failed! FilePath is null, uri = "
                                    + photoUri.toString();
                            AppLog.error(TAG, errorMsg);
                            return;
                        }
                        callback.accept(new File(filePath));
                        return;
                    } else {
                        if (cursor
                                .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME) == -1)
                        {
                            return;
                        }
                    }
                }
                // Reached when the cursor is null or empty, when it lacks a DATA column, or for
                // rewritten gallery URIs.
                AppFileUtils.resolveFileFromUri(contexts, photoUri, callback);
            } catch (Exception e) {
                AppLog.error(TAG, e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return;
        }

        AppFileUtils.resolveFileFromUri(contexts, photoUri, callback);
    }

    /**
     * Returns null if both attempts fail. The second failure is logged with the first error, not
     * the second.
     */
    public static Bitmap decodeBitmap(String filePath) {
        Bitmap res = null;
        try {
            res = BitmapFactory.decodeFile(filePath);
        } catch (OutOfMemoryError e) {
            AppLog.error("Utils",
                    "Out of Memory when creating bitmap");
            // On out of memory, garbage is collected and the decode is tried once more.
            System.gc();
            try {
                res = BitmapFactory.decodeFile(filePath);
            } catch (Throwable t) {
                AppLog.error("Utils",
                        "Still can't create bitmap --- ", e);
            }
        }
        return res;
    }

    /**
     * Unlike decodeBitmap, the retry here is not wrapped, so a second OutOfMemoryError propagates
     * to the caller.
     */
    public static Bitmap decodeBitmapSafe(String filePath) {
        Bitmap res = null;
        try {
            res = BitmapFactory.decodeFile(filePath, null);
        } catch (OutOfMemoryError e) {
            AppLog.error(TAG, "Out of Memory when decodeFile bitmap");
            System.gc();
            res = BitmapFactory.decodeFile(filePath, null);
        }
        return res;
    }

    /**
     * Rotates around the origin with bounds adjusted by createBitmap, then recycles the input, so
     * only the returned bitmap may be used afterwards.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degress) {
        Bitmap res = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degress);
        res = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return res;
    }

    /**
     * Keeps only the top 512 rows, or the full height if it is shorter, at full width; this is a
     * crop, not a resize. It then shrinks the image until its PNG is at most 32000 bytes. Each
     * pass divides both sides by the byte ratio. For example, 80000 bytes gives sc = 2.5, so the
     * area drops by about 6.25 times before re-encoding, and the loop repeats until the size fits.
     */
    public static byte[] compressToLimit(Bitmap bitmap) {
        int size = 512;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap scaled;
        byte[] bt;
        if (height <= size) {
            size = height;
        }
        scaled = Bitmap.createBitmap(bitmap, 0, 0, width, size);
        bt = ImageUtils.toPngBytes(scaled);
        double len = bt.length;
        while (len > 32 * 1000) {
            double sc = len / (32000);
            scaled = Bitmap.createScaledBitmap(scaled,
                    (int) (scaled.getWidth() / sc),
                    (int) (scaled.getHeight() / sc), true);
            bt = ImageUtils.toPngBytes(scaled);
            len = bt.length;
        }
        return bt;
    }

    /**
     * Targets the app-specific Pictures folder on external storage. An existing file of the same
     * name is deleted first. The write is retried once if no file appeared, and null is returned
     * when the file still does not exist, as happens with a null bitmap.
     */
    public static File saveToPictures(Bitmap bitmap, String fileName) {
        GNotesApplication application = GNotesApplication.getInstance();
        File internalPicturesDir = application
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File targetFile = new File(internalPicturesDir, fileName);

        if (internalPicturesDir != null
                && !internalPicturesDir.exists())
        {
            internalPicturesDir.mkdirs();
        }

        if (targetFile.exists()) {
            targetFile.delete();
        }

        writePng(targetFile, bitmap);

        if (!targetFile.exists()) {
            writePng(targetFile, bitmap);
        }

        return !targetFile.exists() ? null : targetFile;
    }

    /**
     * A null bitmap writes nothing. Failures are logged without the stack trace, so callers check
     * for the file's existence instead.
     */
    private static void writePng(File targetFile, Bitmap bitmap) {
        try {
            if (bitmap != null) {
                OutputStream os = new FileOutputStream(targetFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

                os.flush();
                os.close();
            }
        } catch (Exception e) {
            AppLog.error(TAG, e.getMessage());
        }

    }

}
