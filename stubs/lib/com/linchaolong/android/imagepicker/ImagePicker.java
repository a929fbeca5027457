// Stand-in for the image-picker library's ImagePicker (com.linchaolong.android.imagepicker, not on
// Maven Central). It offers the gallery (ACTION_GET_CONTENT) and the camera (ACTION_IMAGE_CAPTURE,
// saved through ImagepickerFileProvider, authority "<package>.imagepicker.provider") in one
// chooser started from the activity, asks for the camera permission first when the app declares
// it, and crops the picked image when asked (see CropImage.ActivityBuilder). The activity must hand
// its onActivityResult and onRequestPermissionsResult to this object.
package com.linchaolong.android.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.linchaolong.android.imagepicker.cropper.CropImage;

import java.io.File;
import java.util.Arrays;

public class ImagePicker {
    private static final int REQUEST_PICK_IMAGE = 0x3f01;
    private static final int REQUEST_CAMERA_PERMISSION = 0x3f02;

    private String mTitle;
    private boolean mCropImage;
    private Callback mCallback;
    private Uri mCameraUri;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setCropImage(boolean cropImage) {
        mCropImage = cropImage;
    }

    public void startChooser(Activity activity, Callback callback) {
        mCallback = callback;
        if (needsCameraPermission(activity)) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        openChooser(activity, true);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || mCallback == null) {
            return;
        }
        // The camera answers without data: the photo is in the file it was given.
        Uri uri = data != null && data.getData() != null ? data.getData() : mCameraUri;
        if (uri == null) {
            return;
        }
        mCallback.onPickImage(uri);
        if (mCropImage) {
            CropImage.ActivityBuilder builder = new CropImage.ActivityBuilder(uri);
            mCallback.cropConfig(builder);
            // Crops here and returns the file at once, so onCropImage follows onPickImage within
            // this call; in the library the crop opens its own screen, and onCropImage comes from
            // a later onActivityResult that this object handles.
            Uri cropped = builder.crop(activity);
            if (cropped != null) {
                mCallback.onCropImage(cropped);
            }
        }
    }

    /**
     * Without the camera permission the chooser still opens, offering the gallery only.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION || mCallback == null) {
            return;
        }
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            mCallback.onPermissionDenied(requestCode, permissions, grantResults);
        }
        openChooser(activity, granted);
    }

    private void openChooser(Activity activity, boolean withCamera) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(pick, mTitle);
        mCameraUri = null;
        if (withCamera) {
            File dir = new File(activity.getCacheDir(), "imagepicker");
            dir.mkdirs();
            File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            mCameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".imagepicker.provider", file);
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            capture.setClipData(ClipData.newRawUri("", mCameraUri));
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        activity.startActivityForResult(chooser, REQUEST_PICK_IMAGE);
    }

    /**
     * Once the app declares CAMERA, the camera app may only be started after it is granted.
     */
    private static boolean needsCameraPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.CAMERA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public abstract static class Callback {
        public abstract void onPickImage(Uri imageUri);

        /** The cropped image's file Uri, when cropping is on. */
        public void onCropImage(Uri imageUri) {
        }

        /** Sets the crop options before each crop. */
        public void cropConfig(CropImage.ActivityBuilder builder) {
        }

        public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}
