// Stand-in for the image-picker library's cropper entry (com.linchaolong.android.imagepicker.cropper.
// CropImage, not on Maven Central). Its ActivityBuilder collects the crop options as the library's
// does, but the crop runs at once, without a crop screen: the picked image is decoded, cut to the
// aspect ratio around its centre, scaled to the requested size, masked for an oval shape and saved
// as a PNG file in the cache, whose file Uri is handed back.
package com.linchaolong.android.imagepicker.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class CropImage {

    private CropImage() {
    }

    public static final class ActivityBuilder {
        private final Uri mSource;
        private CropImageView.CropShape mCropShape = CropImageView.CropShape.RECTANGLE;
        private int mRequestedWidth;
        private int mRequestedHeight;
        private int mAspectRatioX;
        private int mAspectRatioY;

        public ActivityBuilder(Uri source) {
            mSource = source;
        }

        /** Ignored: there is no interactive crop window here. */
        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            return this;
        }

        /** Ignored: there is no interactive crop window here. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            mCropShape = cropShape;
            return this;
        }

        /** Size in pixels of the saved image; 0 keeps the cropped size. */
        public ActivityBuilder setRequestedSize(int width, int height) {
            // Takes the size as exact, so the output is stretched or enlarged to it; the library's
            // two-argument setRequestedSize keeps the aspect ratio and only shrinks the image to
            // fit inside the size.
            mRequestedWidth = width;
            mRequestedHeight = height;
            return this;
        }

        /** Width to height of the crop, e.g. 1, 1 for a square; 0 keeps the whole image. */
        public ActivityBuilder setAspectRatio(int x, int y) {
            mAspectRatioX = x;
            mAspectRatioY = y;
            return this;
        }

        /**
         * Crops the source image and saves it under the cache dir's "imagepicker" folder. Returns
         * the file's Uri (file://), or null when the image cannot be read or saved.
         */
        public Uri crop(Context context) {
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(mSource)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                // Decodes at a power-of-two reduction that stays at least as large as requested.
                int sample = 1;
                if (mRequestedWidth > 0 && mRequestedHeight > 0) {
                    while (bounds.outWidth / (sample * 2) >= mRequestedWidth && bounds.outHeight / (sample * 2) >= mRequestedHeight) {
                        sample *= 2;
                    }
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                Bitmap source;
                try (InputStream in = context.getContentResolver().openInputStream(mSource)) {
                    source = BitmapFactory.decodeStream(in, null, options);
                }
                if (source == null) {
                    return null;
                }

                int width = source.getWidth();
                int height = source.getHeight();
                int cropWidth = width;
                int cropHeight = height;
                if (mAspectRatioX > 0 && mAspectRatioY > 0) {
                    if ((long) width * mAspectRatioY > (long) height * mAspectRatioX) {
                        cropWidth = height * mAspectRatioX / mAspectRatioY;
                    } else {
                        cropHeight = width * mAspectRatioY / mAspectRatioX;
                    }
                }
                int left = (width - cropWidth) / 2;
                int top = (height - cropHeight) / 2;
                int outWidth = mRequestedWidth > 0 ? mRequestedWidth : cropWidth;
                int outHeight = mRequestedHeight > 0 ? mRequestedHeight : cropHeight;

                Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                Rect from = new Rect(left, top, left + cropWidth, top + cropHeight);
                RectF to = new RectF(0, 0, outWidth, outHeight);
                if (mCropShape == CropImageView.CropShape.OVAL) {
                    canvas.drawOval(to, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                }
                canvas.drawBitmap(source, from, to, paint);

                File dir = new File(context.getCacheDir(), "imagepicker");
                dir.mkdirs();
                File file = new File(dir, "crop_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    output.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return Uri.fromFile(file);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
