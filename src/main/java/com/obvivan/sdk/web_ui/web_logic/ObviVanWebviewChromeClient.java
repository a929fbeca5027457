/*
 * Serves a WebView's page dialogs and file-input requests through one shared instance. Alerts
 * become native dialogs, and file choosers are routed by accept type to a gallery picker, the
 * camera, a video recorder or a microphone recorder. onShowFileChooser stores the page's callback
 * and accept types, then either launches an intent or requests a runtime permission. The hosting
 * activity must forward onRequestPermissionsResult and onActivityResult here so the flow can
 * resume. Results reach the stored callback through chooseBelow or chooseAbove.
 * imageOrVideoOrAudioUri holds the output location prepared before a capture or recording, and is
 * the answer used when the returned intent is null.
 */
package com.obvivan.sdk.web_ui.web_logic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.AppInfo;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.ThreadUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.dialog.ObvivanViewFactory;
import com.obvivan.sdk.web_ui.tools.PcmToWavUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ObviVanWebviewChromeClient extends WebChromeClient {
    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult switches on them to
     * resume the matching flow, so each must stay distinct from the others.
     */
    public static final int PERMISSIONS_EXTERNAL_STORAGE_CODE = 2222;
    public static final int PERMISSIONS_CAMERA_CODE = 3333;
    public static final int PERMISSIONS_VIDEO_CODE = 4444;
    public static final int PERMISSIONS_AUDIO_CODE = 5555;
    /**
     * Live recorder between startRecord and stopRecord and null otherwise, which stopRecord uses
     * to tell whether there is anything to stop.
     */
    private AudioRecord audioRecord;
    //采样率
    public static final int SAMPLE_RATE_INHZ = 16000;
    //设置音频的通道  单通道
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    //设置音频的量化位 16位
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Output target of the current capture or recording. It is set by openCamera, openVideo,
     * startRecord and the WAV conversion. It is read by updatePhotos, and by chooseBelow and
     * chooseAbove when the result intent is null.
     */
    private Uri imageOrVideoOrAudioUri;
    /**
     * Raw PCM file of the current recording; the writer thread streams into it and stopRecord
     * converts it.
     */
    private File pcmFile;
    /**
     * Set in startRecord once capture has begun and cleared in stopRecord; the writer thread keeps
     * reading while it is true.
     */
    private boolean isRecording;

    private static ObviVanWebviewChromeClient sInstance;
    private static byte[] lock = new byte[0];
    private ValueCallback<Uri> mUploadCallbackBelow;// 5.0以下识别文件
    private ValueCallback<Uri[]> mUploadCallbackAboveL;// 5.0以上识别文件
    public static final int INPUT_FILE_REQUEST_CODE = 1111; // 后台自定义识别文件code
    /**
     * Accept types from the last onShowFileChooser call, kept so that a storage-permission grant
     * can reopen the same kind of picker.
     */
    private String[] mAcceptTypes;

    private static String TAG = ObviVanWebviewChromeClient.class.getSimpleName();

    /**
     * Lazily creates the one shared instance. The method-level synchronization already serializes
     * callers, and the null check under the lock guards the creation inside it.
     */
    public synchronized static ObviVanWebviewChromeClient getInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new ObviVanWebviewChromeClient();
                }
            }
        }
        return sInstance;
    }

    private ObviVanWebviewChromeClient(){};

    /**
     * Shows the alert as a native dialog titled with the app name, using the myCorDialog style
     * from API 11 up. Returning true tells WebView the alert was handled, so it shows no dialog of
     * its own.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(WebViewWindowManager.getInstance().getActivity(), ResourcesUtil.getStyleId(WebViewWindowManager.getInstance().getActivity(), "myCorDialog"));
        } else {
            builder = new AlertDialog.Builder(WebViewWindowManager.getInstance().getActivity());
        }
        builder.setTitle(AppInfo.getAppName())
                .setMessage(message).setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
        // Confirming right after show() lets the page's script continue at once instead of waiting
        // for the button tap; the dialog stays up on its own.
        result.confirm();

        return true;
    }

    /**
     * Confirm and prompt dialogs keep WebChromeClient's default handling.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

        super.onReceivedTitle(view, title);
    }


    /**
     * On every progress update, looks up an optional crash-reporting class by reflection and, if
     * it is present, calls its setJavascriptMonitor(view, false). When the class is absent, the
     * exception is caught and printed, and the default progress handling still runs.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        try {
            // 如果集成了 Bugly，为当前 WebView 开启 JS 监控
            Class<?> crashReport = Class.forName("com.tencent.bugly.crashreport.CrashReport");
            crashReport.getMethods();
            crashReport.getMethod("setJavascriptMonitor", WebView.class, boolean.class).invoke(null, view, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onProgressChanged(view, newProgress);
    }

    /**
     * Legacy file-input entry point. It stores the single-Uri callback and launches no picker.
     * While that callback is set, onActivityResult and the permission-denial branches answer it in
     * preference to the array callback.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        mUploadCallbackBelow = valueCallback;
        if (TextUtils.isEmpty(acceptType)) {
            return;
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
        mUploadCallbackAboveL = filePathCallback;
        if (fileChooserParams == null || fileChooserParams.getAcceptTypes() == null || fileChooserParams.getAcceptTypes().length <= 0) {
            return false;
        }

        String[] acceptType = fileChooserParams.getAcceptTypes();
        mAcceptTypes = acceptType;
        fileChooserParams.getTitle();
        fileChooserParams.isCaptureEnabled();
        GfLogUtil.d(TAG, "onShowFileChooser----> acceptType：" + acceptType[0]);
        // Apart from the video-plus-audio pair, routing looks at the first accept type only.
        if (acceptType[0].contains("image/") && acceptType.length > 0) {
            //打开系统相册或照相
            if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                takeImage(acceptType);
            } else {
                takeCamera();
            }
        } else if (acceptType.length >= 2 && "video/*".equals(acceptType[0]) && "audio/*".equals(acceptType[1])) {
            takeVideo();
        } else if (acceptType[0].contains("video/") && acceptType.length > 0) {
            takeVideo(acceptType);
        } else if (acceptType[0].contains("audio/") && acceptType.length > 0) {
            //检查录音权限
            takeAudio();
        } else {
            // No picker here serves these types: WebView answers the page itself
            return false;
        }
        // Returning true commits to answering filePathCallback later, through chooseAbove or a
        // permission-denial branch.
        return true;
    }

    //打开系统相册
    private void takeImage(String[] acceptType) {
        // Builds a picker limited to the page's MIME types. On API 23 and up without storage read
        // access, it requests the permission and returns. On a grant, onRequestPermissionsResult
        // calls back in here, so the intent is rebuilt then. getPermission(true) reports access to
        // the current view before the picker opens.
        Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT);
        intentPick.setType("image/*");
        intentPick.putExtra(Intent.EXTRA_MIME_TYPES, acceptType);
        intentPick.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (WebViewWindowManager.getInstance().getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                WebViewWindowManager.getInstance().getActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_EXTERNAL_STORAGE_CODE);
            } else {
                ObvivanViewFactory.getCurView().getPermission(true);
                WebViewWindowManager.getInstance().getActivity().startActivityForResult(intentPick, INPUT_FILE_REQUEST_CODE);
            }
        } else {
            ObvivanViewFactory.getCurView().getPermission(true);
            WebViewWindowManager.getInstance().getActivity().startActivityForResult(intentPick, INPUT_FILE_REQUEST_CODE);
        }
    }

    /**
     * Same gate as takeImage, but for CAMERA under PERMISSIONS_CAMERA_CODE. When access is held,
     * openCamera prepares the output Uri and launches the capture.
     */
    private void takeCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (WebViewWindowManager.getInstance().getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                WebViewWindowManager.getInstance().getActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CAMERA_CODE);
            } else {
                ObvivanViewFactory.getCurView().getPermission(true);
                openCamera();
            }
        } else {
            ObvivanViewFactory.getCurView().getPermission(true);
            openCamera();
        }
    }

    /**
     * Camera access is requested under PERMISSIONS_VIDEO_CODE rather than PERMISSIONS_CAMERA_CODE,
     * so the grant resumes openVideo instead of openCamera.
     */
    private void takeVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (WebViewWindowManager.getInstance().getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                WebViewWindowManager.getInstance().getActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_VIDEO_CODE);
            } else {
                ObvivanViewFactory.getCurView().getPermission(true);
                openVideo();
            }
        } else {
            ObvivanViewFactory.getCurView().getPermission(true);
            openVideo();
        }
    }

    /**
     * The output Uri is stored before launch because a capture app that writes to EXTRA_OUTPUT may
     * return a null intent. chooseAbove and chooseBelow then fall back to this field. The write
     * grant lets the camera app write into the provider or MediaStore Uri.
     */
    private void openCamera() {
        imageOrVideoOrAudioUri = getPhotoUri();
        Intent capIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        capIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageOrVideoOrAudioUri);
        WebViewWindowManager.getInstance().getActivity().startActivityForResult(capIntent, INPUT_FILE_REQUEST_CODE);
    }

    /**
     * Same pattern as openCamera, with the video target from getVideoUri.
     */
    private void openVideo() {
        imageOrVideoOrAudioUri = getVideoUri();
        Intent capIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        capIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        capIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageOrVideoOrAudioUri);
        WebViewWindowManager.getInstance().getActivity().startActivityForResult(capIntent, INPUT_FILE_REQUEST_CODE);
    }

    /**
     * Gates on RECORD_AUDIO under PERMISSIONS_AUDIO_CODE. On a grant, onRequestPermissionsResult
     * calls this again, and the second call finds the permission held and reports it with
     * getPermission(true).
     */
    private void takeAudio() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (WebViewWindowManager.getInstance().getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                WebViewWindowManager.getInstance().getActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_AUDIO_CODE);
            } else {
                ObvivanViewFactory.getCurView().getPermission(true);
            }
        } else {
            ObvivanViewFactory.getCurView().getPermission(true);
        }
    }

    /**
     * Maps a Uri to a File by its path text alone. A path starting with /external_path has that
     * prefix replaced by the external storage root, so /external_path/IMG_1.jpg becomes
     * <root>/IMG_1.jpg. Any other path is used as it is, and a null path gives null. The file need
     * not exist.
     */
    public static File uriToFileApi(Uri uri) {
        File file = null;
        String path = uri.getPath();
        if (path != null) {
            if (path.startsWith("/external_path")) {
                path = path.replace("/external_path", Environment.getExternalStorageDirectory().getPath());
            }
            file = new File(path);

        }
        return file;
    }

    /**
     * Reads the media DATA column for the Uri and wraps it in a File. A null Uri or cursor gives
     * null. Any exception while reading gives null too, such as from an empty result, a missing
     * column or a null path. The finally block closes the cursor.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static File uriToFileApiQ(Context context,Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            try {
                String path = cursor.getString(cursor.getColumnIndex(proj[0]));
                return new File(path);
            } catch (Exception e) {
                return null;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * From Android 7.0, returns a content Uri from the app's FileProvider with authority
     * <package>.webview.provider; earlier versions get a plain file Uri. The authority must match
     * a provider declared for the app, or getUriForFile throws IllegalArgumentException.
     */
    public static Uri toUri(Context context, String path) {
        Uri uri;//android 7.0需要共享文件（处理FileUriExposedException）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".webview.provider", new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }
        return uri;
    }

    /**
     * Stops and releases the recorder, then converts the PCM file to WAV on a worker thread if a
     * recording was running with a file and a Uri. The multi-Uri callback is then answered with
     * the WAV's Uri. With no active recorder, it only tells the view that recording stopped.
     */
    public void stopRecord(){
        ObvivanViewFactory.getCurView().recorderStop();
        if(null != audioRecord) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            if (isRecording && (null != imageOrVideoOrAudioUri) && pcmFile != null) {
                // Clearing the flag ends the writer thread's loop, which then closes the PCM file.
                isRecording = false;
                // The WAV name is fixed, so each recording replaces the previous one; an existing
                // file is deleted first.
                final File wavFile = new File(AppUtil.USER_DATA_PATH,"test.wav");
                if (!wavFile.mkdirs()) {
                    Log.e(TAG,  "wavFile Directory not created");
                }
                if (wavFile.exists()) {
                    wavFile.delete();
                }
                // Captured into a final local so the worker converts this recording's file even if
                // startRecord later replaces pcmFile.
                final File recordedPcmFile = pcmFile;
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        PcmToWavUtil pcmToWavUtil = new PcmToWavUtil(SAMPLE_RATE_INHZ,CHANNEL_CONFIG,AUDIO_FORMAT);
                        pcmToWavUtil.pcmToWav(recordedPcmFile.getAbsolutePath(),wavFile.getAbsolutePath(), new PcmToWavUtil.OnPcmToWavFinishListener() {
                            @Override
                            public void onPcmToWavFinish(boolean success) {
                                    String wavFilePath = wavFile.getAbsolutePath();
                                    // The WAV Uri replaces the PCM Uri set in startRecord.
                                    // chooseAbove is called with a null intent, so it answers with
                                    // this field.
                                    imageOrVideoOrAudioUri = toUri(WebViewWindowManager.getInstance().getActivity(),wavFilePath);
                                    if(null != imageOrVideoOrAudioUri){
                                        chooseAbove(Activity.RESULT_OK,null);
                                    }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Starts microphone capture into test.pcm under the user data path. The buffer is the minimum
     * size AudioRecord reports for 16 kHz mono 16-bit input. That format yields 16000 × 2 = 32000
     * bytes per second. The loop ends when stopRecord clears isRecording.
     */
    public void startRecord() {
        ObvivanViewFactory.getCurView().recorderStart();
        pcmFile = new File(AppUtil.USER_DATA_PATH,"test.pcm");
        if (!pcmFile.mkdirs()) {
            Log.e(TAG, "Directory not created");
        }
        if (pcmFile.exists()) {
            pcmFile.delete();
        }
        // While recording, the Uri points at the PCM file; stopRecord swaps it for the WAV's Uri
        // once conversion finishes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            imageOrVideoOrAudioUri = FileProvider.getUriForFile(WebViewWindowManager.getInstance().getActivity(), GFSDKPlugin.getInstance().getApplicationContext().getPackageName() + ".webview.provider", pcmFile);
        } else {
            imageOrVideoOrAudioUri = Uri.fromFile(pcmFile);
        }
        // 获得缓冲区字节大小
        final int bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE_INHZ,
                CHANNEL_CONFIG, AUDIO_FORMAT);
        //创建AudioRecorder对象
       audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_INHZ,
                CHANNEL_CONFIG, AUDIO_FORMAT, bufferSizeInBytes);
       if(null != audioRecord) {
           // One buffer is shared with the writer thread and reused for every read.
           final byte[] data = new byte[bufferSizeInBytes];
           // The writer keeps its own reference, since stopRecord clears the field
           final AudioRecord record = audioRecord;
           audioRecord.startRecording();
           // Both the start and the flag are set before the thread starts, so the thread's first
           // loop check sees true.
           isRecording = true;
           new Thread(new Runnable() {
               @Override
               public void run() {
                   // If the file cannot be opened, the thread ends without writing, and
                   // isRecording stays true until stopRecord.
                   FileOutputStream os = null;
                   try {
                       os = new FileOutputStream(pcmFile);
                   } catch (FileNotFoundException e) {
                       e.printStackTrace();
                   }
                   if (null != os) {
                       // Runs until stopRecord clears isRecording; reads returning an error
                       // are skipped rather than ending the loop.
                       while (isRecording) {
                           // read returns a byte count or a negative error code, so only positive
                           // counts are written. With a 1280-byte buffer, for example, a full read
                           // appends 1280 bytes, which is 40 ms of audio.
                           int read = record.read(data, 0, bufferSizeInBytes);
                           // 如果读取音频数据没有出现错误，就将数据写入到文件
                           if (read > 0) {
                               try {
                                   os.write(data, 0, read);
                               } catch (IOException e) {
                                   e.printStackTrace();
                               }
                           }
                       }
                       try {
                           Log.i(TAG, "run: close file output stream !");
                           os.close();
                       } catch (IOException e) {
                           e.printStackTrace();
                       }
                   }
               }
           }).start();
       }
    }

    /**
     * From Android 10, a MediaStore row is inserted and its content Uri returned. Below that, a
     * file in the external storage root is wrapped as a Uri. The below-Q helpers also assign
     * imageOrVideoOrAudioUri, which openCamera then sets again to the same value.
     */
    private Uri getPhotoUri() {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getUriAboveAndroidQ4Photo();
         }else {
            return getUriBelowAndroidQ4Photo();
        }
    }


    /**
     * Video counterpart of getPhotoUri, choosing between the MediaStore row and the
     * external-storage file in the same way.
     */
    private Uri getVideoUri() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return getUriAboveAndroidQ4Video();
            } else {
                return getUriBelowAndroidQ4Video();
            }
        }

    /**
     * Inserts an image row under DCIM/Pictures with a name built from the current milliseconds, as
     * in /IMG_<millis>.jpg. The camera app fills in the row's content.
     */
    private Uri getUriAboveAndroidQ4Photo() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "/IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Pictures");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");

        ContentResolver resolver = GFSDKPlugin.getInstance().getApplicationContext().getContentResolver();
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Same as the photo case, but for a video row under Movies with a .mp4 name.
     */
    private Uri getUriAboveAndroidQ4Video() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "/VIDEO_" + System.currentTimeMillis() + ".mp4");
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        ContentResolver resolver = GFSDKPlugin.getInstance().getApplicationContext().getContentResolver();
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * Above API 24, a FileProvider Uri is used; at 24 and below, a plain file Uri. The file is not
     * created here; the camera app writes it.
     */
    private Uri getUriBelowAndroidQ4Photo() {
        File photoFile = new File(Environment.getExternalStorageDirectory(), "IMG_" +
                System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            imageOrVideoOrAudioUri = FileProvider.getUriForFile(WebViewWindowManager.getInstance().getActivity(), GFSDKPlugin.getInstance().getApplicationContext().getPackageName() + ".webview.provider", photoFile);
        } else {
            imageOrVideoOrAudioUri = Uri.fromFile(photoFile);
        }
        return imageOrVideoOrAudioUri;
    }


    private Uri getUriBelowAndroidQ4Video() {
        File videoFile = new File(Environment.getExternalStorageDirectory(), "VIDEO_" +
                System.currentTimeMillis() + ".mp4");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            imageOrVideoOrAudioUri = FileProvider.getUriForFile(WebViewWindowManager.getInstance().getActivity(), GFSDKPlugin.getInstance().getApplicationContext().getPackageName() + ".webview.provider", videoFile);
        } else {
            imageOrVideoOrAudioUri = Uri.fromFile(videoFile);
        }
        return imageOrVideoOrAudioUri;
    }


    /**
     * Video counterpart of takeImage. It uses the same storage permission and request code, which
     * is why onRequestPermissionsResult checks the first accept type to choose between the two
     * pickers.
     */
    private void takeVideo(final String[] acceptType) {
        Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT);
        intentPick.setType("video/*");
        intentPick.putExtra(Intent.EXTRA_MIME_TYPES, acceptType);
        intentPick.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (WebViewWindowManager.getInstance().getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                WebViewWindowManager.getInstance().getActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_EXTERNAL_STORAGE_CODE);
            } else {
                WebViewWindowManager.getInstance().getActivity().startActivityForResult(intentPick, INPUT_FILE_REQUEST_CODE);
            }
        } else {
            WebViewWindowManager.getInstance().getActivity().startActivityForResult(intentPick, INPUT_FILE_REQUEST_CODE);
        }
    }

    /**
     * Must be forwarded from the hosting activity. Results for other request codes are ignored,
     * and the single-Uri callback takes precedence when both are set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == INPUT_FILE_REQUEST_CODE) {
            // 5.0以下版本使用 处理返回结果类型 ValueCallback<Uri>
            if (null != mUploadCallbackBelow) {
                chooseBelow(resultCode, intent);
                // 5.0以上版本使用 处理返回结果类型 ValueCallback<Uri[]>
            } else if (null != mUploadCallbackAboveL) {
                chooseAbove(resultCode, intent);
            }
        }
    }

    /**
     * Must be forwarded from the hosting activity. On a grant, each code re-enters its flow. On a
     * denial or an empty result array, the view is told and the pending callback receives null,
     * which releases the page's file input. Only the first grant result is checked, since each
     * request asks for a single permission.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_EXTERNAL_STORAGE_CODE:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The video picker asks for the same permission as the gallery
                    if (mAcceptTypes[0].contains("video/")) {
                        takeVideo(mAcceptTypes);
                    } else {
                        takeImage(mAcceptTypes);
                    }
                } else {
                    ObvivanViewFactory.getCurView().getPermission(false);
                    if (null != mUploadCallbackBelow) {
                        mUploadCallbackBelow.onReceiveValue(null);
                    } else if (null != mUploadCallbackAboveL) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                    }
                }
                break;
            case PERMISSIONS_CAMERA_CODE:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ObvivanViewFactory.getCurView().getPermission(false);
                    if (null != mUploadCallbackBelow) {
                        mUploadCallbackBelow.onReceiveValue(null);
                    } else if (null != mUploadCallbackAboveL) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                    }
                }
                break;
            case PERMISSIONS_VIDEO_CODE:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openVideo();
                } else {
                    ObvivanViewFactory.getCurView().getPermission(false);
                    if (null != mUploadCallbackBelow) {
                        mUploadCallbackBelow.onReceiveValue(null);
                    } else if (null != mUploadCallbackAboveL) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                    }
                }
                break;
            case PERMISSIONS_AUDIO_CODE:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Re-entering takeAudio finds the permission held and only reports it to the
                    // view.
                    takeAudio();
                } else {
                    ObvivanViewFactory.getCurView().getPermission(false);
                    if (null != mUploadCallbackBelow) {
                        mUploadCallbackBelow.onReceiveValue(null);
                    } else if (null != mUploadCallbackAboveL) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                    }
                }
                break;
        }


    }

    /**
     * Requires mUploadCallbackBelow to be set. On success, it first broadcasts a media scan of
     * imageOrVideoOrAudioUri. It then answers with the intent's data, with null when the intent
     * has no data, or with the stored output Uri when there is no intent. The callback is cleared
     * afterwards, so it is answered once.
     */
    private void chooseBelow(int resultCode, Intent intent) {
        Log.e("ChooserLog", "返回调用方法--chooseBelow");
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (intent != null) {
                Uri result = intent.getData();
                if (null != result) {
                    Log.e("ChooserLog", "系统返回URI：" + result.toString());
                    mUploadCallbackBelow.onReceiveValue(result);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            } else {
                Log.e("ChooserLog", "自定义结果：" + imageOrVideoOrAudioUri.toString());
                mUploadCallbackBelow.onReceiveValue(imageOrVideoOrAudioUri);
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        mUploadCallbackBelow = null;
    }

    /**
     * Requires mUploadCallbackAboveL to be set. It makes the same choice as chooseBelow without a
     * media scan and wraps the Uri in a one-element array. stopRecord also uses it, passing
     * RESULT_OK and a null intent. On that path, imageOrVideoOrAudioUri must be non-null.
     */
    private void chooseAbove(int resultCode, Intent intent) {
        GfLogUtil.e(TAG, "返回调用方法--chooseAbove");
        if (Activity.RESULT_OK == resultCode) {
            if (intent != null) {
                Uri result = intent.getData();
                if (null != result) {
                    Uri[] results = new Uri[]{result};
                    for (Uri value : results) {
                        GfLogUtil.e(TAG, "系统返回URI：" + value.toString());
                    }
                    mUploadCallbackAboveL.onReceiveValue(results);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                GfLogUtil.e(TAG, "自定义结果：" + imageOrVideoOrAudioUri.toString());
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageOrVideoOrAudioUri});
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    /**
     * Asks the media scanner to index the captured file so it shows up in media listings.
     * chooseBelow calls it before delivering the result.
     */
    private void updatePhotos() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageOrVideoOrAudioUri);
        GFSDKPlugin.getInstance().getApplicationContext().sendBroadcast(intent);
    }

}
