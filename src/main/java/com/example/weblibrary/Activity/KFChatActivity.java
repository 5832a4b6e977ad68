/*
 * Hosts the chat WebView kept in AppConfig.webView and serves the page's file-upload requests.
 * openFileChooser stores the WebView's callback and then either shows the album/camera dialog or
 * opens a generic file picker. The permission results 257, 258 and 259 start the matching picker
 * with request codes 1, 2 and 3. onActivityResult turns the picked item into a file Uri for the
 * stored callback. Failures and cancellations answer the callback with null, so the page does not
 * wait forever. The title comes from the intent or from the "KF_WebLibrary" preferences keyed by
 * arg. Leaving through back or the home button tells SessionManager to exit the chat.
 */
package com.example.weblibrary.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.example.weblibrary.Manager.VP53Manager;

import java.io.File;

import app.config.AppConfig;
import kf.chat.sdk.manager.ChatManager;
import sdk.core.internal.manager.SessionManager;
import sdk.core.internal.ui.BaseActivity;
import kf.chat.sdk.ui.CancelListener;
import kf.chat.sdk.ui.ChatCallback;
import kf.chat.sdk.ui.ItemClickListener;
import kf.chat.sdk.util.FilePathUtil;
import sdk.core.internal.util.LogUtil;
import sdk.core.internal.util.ResourceUtil;
import kf.chat.sdk.web.ChatWebChromeClient;

public class KFChatActivity extends BaseActivity implements ChatWebChromeClient.ChatHostView {
    /**
     * Set in the camera permission branch just before the camera opens. Case 2 of onActivityResult
     * answers with it when the camera returns no intent.
     */
    public Uri cameraUri;
    /**
     * Kept so that ResourceUtil.getImagePath can read the launch intent together with the returned
     * one.
     */
    public Intent albumIntent;
    /**
     * Single-Uri callback read on the pre-Lollipop paths. In this class only openFileChooser
     * assigns a callback, and it assigns the array form below.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAndroid5;

    /**
     * Assigned in initData and read only by getTitleText, when no title was passed.
     */
    public SharedPreferences prefs;
    public String arg;
    public String title;

    @Override
    public int getBlackLayoutId() {
        // getIdentifier resolves the layout by name at runtime and returns 0 if the host app has
        // no such resource.
        return getResources().getIdentifier("activity_kf_chat_black", "layout", getPackageName());
    }

    @Override
    public int getWhiteLayoutId() {
        return getResources().getIdentifier("activity_kf_chat_white", "layout", getPackageName());
    }

    @Override
    public int getCustomLayoutId() {
        return 0;
    }

    @Override
    public String getTitleText() {
        if (title != null && !title.isEmpty()) {
            return title;
        }

        // Example: title is null and arg is "abc", so the value stored under key "abc" in
        // KF_WebLibrary is used, or "客服" if that key is absent.
        return prefs.getString(arg, "客服");
    }

    @Override
    public void initListener() {}

    @Override
    public void initData() {
        final Intent intent = getIntent();
        arg = intent.getStringExtra("arg");
        title = intent.getStringExtra("title");
        prefs = getSharedPreferences("KF_WebLibrary", MODE_PRIVATE);
    }

    @Override
    public void initCallback() {
        // Installs a callback bound to this activity; onDestroy clears it again.
        ChatManager.getInstance().chatCallback = new ChatCallback(this);
    }

    @Override
    public void initView() {
        LinearLayout linearLayout =
                this.findViewById(getResources().getIdentifier("ll_wv", "id", this.getPackageName()));
        LinearLayout.LayoutParams param =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView is shared across activity instances and may still sit in an earlier layout.
        // A View with a parent cannot be added again, so it is detached first; the cast assumes
        // that parent is a LinearLayout.
        WebView webView = AppConfig.webView;
        webView.setWebChromeClient(new ChatWebChromeClient(this));
        webView.setVisibility(View.VISIBLE);
        if (webView.getParent() != null) {
            ((LinearLayout) webView.getParent()).removeView(webView);
        }
        linearLayout.addView(webView, param);
    }

    // cancel upload file
    public final void clearUploadCallbacks() {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        } else if (uploadMessageAndroid5 != null) {
            uploadMessageAndroid5.onReceiveValue(null);
            uploadMessageAndroid5 = null;
        }
    }

    // show file chooser dialog
    public void showChooserDialog() {
        // Item index 0 is the album and index 1 is the camera; ItemClickListener acts on that
        // index.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(
                new CancelListener(
                        this)); // 当点取消或点击对话框以外的地方得到onCancel()回调，在DismissListener之前执行
        builder.setTitle("请选择操作");
        builder.setItems(
                new String[] { "相册", "拍照" },
                new ItemClickListener(this))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.info("onActivityResult: " + requestCode + "x" + resultCode);
        // Cancelled or failed results answer whichever callbacks are set with null and end
        // handling here, so every case below sees RESULT_OK.
        if (resultCode != RESULT_OK) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            }
            if (uploadMessageAndroid5 != null) {
                uploadMessageAndroid5.onReceiveValue(null);
            }
            return;
        }

        switch (requestCode) {
            case 1: // 相册
                try {
                    // Before Lollipop the WebView supplies the single-Uri callback; from Lollipop
                    // on it supplies the array form.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (uploadMessage != null) {
                            String imagePath = ResourceUtil.getImagePath(this, albumIntent, intent);
                            LogUtil.info("图片地址2: " + imagePath);

                            // An empty path, or a path whose file does not exist, ends in a toast
                            // and a cancelled choice instead of an unusable Uri.
                            if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
                                Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                                clearUploadCallbacks();
                            } else {
                                Uri uri = Uri.fromFile(new File(imagePath));

                                LogUtil.info("mUploadMsg.onReceiveValue");
                                uploadMessage.onReceiveValue(uri);
                            }
                        }
                    } else {
                        if (uploadMessageAndroid5 != null) {
                            String imagePath = ResourceUtil.getImagePath(this, albumIntent, intent);
                            LogUtil.info("图片地址4: " + imagePath);

                            if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
                                Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                                clearUploadCallbacks();
                            } else {
                                Uri uri = Uri.fromFile(new File(imagePath));

                                LogUtil.info("mUploadMsgForAndroid5.onReceiveValue");
                                uploadMessageAndroid5.onReceiveValue(new Uri[] { uri });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    LogUtil.error(e.getLocalizedMessage());
                    Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                    clearUploadCallbacks();
                }
                break;

            case 2: // 拍照
                // Because non-OK results returned earlier, resultCode is RESULT_OK here and the
                // inner checks of the array branch pass.
                if (uploadMessageAndroid5 != null || uploadMessage != null) {
                    if (uploadMessageAndroid5 != null) {
                        if (requestCode == 2) {
                            if (uploadMessageAndroid5 != null) {
                                Uri[] results = null;

                                // Check that the response is a good one
                                if (resultCode == RESULT_OK) {
                                    // When the camera wrote to the file given at launch, there is
                                    // no result intent, and cameraUri is answered instead.
                                    if (intent == null) {
                                        // If there is not data, then we may have taken a photo
                                        results = new Uri[] { cameraUri };
                                    } else {
                                        String dataString = intent.getDataString();
                                        ClipData clipData = intent.getClipData();
                                        // Each clip item gives one Uri. A non-null data string
                                        // then replaces that array: for example, 3 clip items plus
                                        // a data string give an array of length 1.
                                        if (clipData != null) {
                                            results = new Uri[clipData.getItemCount()];
                                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                                ClipData.Item item = clipData.getItemAt(i);
                                                results[i] = item.getUri();
                                            }
                                        }
                                        if (dataString != null) {
                                            results = new Uri[] { Uri.parse(dataString) };
                                        }
                                    }
                                }

                                LogUtil.info("mUploadMsgForAndroid5.onReceiveValue");
                                uploadMessageAndroid5.onReceiveValue(results);
                                uploadMessageAndroid5 = null;
                            }
                        }
                    } else {
                        LogUtil.info("mUploadMsg.onReceiveValue");
                        // The single-Uri callback gets the intent's data Uri, or null when there
                        // is no intent, and is then cleared.
                        Uri result = intent == null ? null : intent.getData();
                        uploadMessage.onReceiveValue(result);
                        uploadMessage = null;
                    }
                }
                break;

            case 3: // 选择文件
                try {
                    // Only uploadMessageAndroid5 is served for generic files.
                    if (uploadMessageAndroid5 != null) {
                        if (intent.getData() != null) {
                            LogUtil.info("文件地址1: " + intent.getData().getPath());
                            LogUtil.info("Scheme: " + intent.getData().getScheme());

                            // FilePathUtil maps the picked Uri to a filesystem path; a null result
                            // ends in a toast and a cancelled choice.
                            String path = FilePathUtil.getPath(this, intent.getData());
                            if (path == null) {
                                Toast.makeText(this, "获取文件失败", Toast.LENGTH_SHORT).show();
                                clearUploadCallbacks();
                            } else {
                                LogUtil.info("文件地址2: " + path);

                                Uri uri = Uri.fromFile(new File(path));

                                LogUtil.info("mUploadMsgForAndroid5.onReceiveValue");
                                uploadMessageAndroid5.onReceiveValue(new Uri[] { uri });
                            }
                        } else {
                            // A picker result without a data Uri is treated as cancelled.
                            clearUploadCallbacks();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    LogUtil.error(e.getLocalizedMessage());
                    Toast.makeText(this, "获取文件失败", Toast.LENGTH_SHORT).show();
                    clearUploadCallbacks();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 257: // REQUEST_PERMISSIONS_ALBUM
                LogUtil.info("requestPermissions REQUEST_PERMISSIONS_ALBUM");

                // Counts as granted only when no entry is denied; an empty grantResults array
                // leaves the flag true.
                boolean hasGrantedPermission = true;
                for (int grantResult : grantResults) {
                    LogUtil.info("requestPermissions grantResults: " + grantResult);

                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasGrantedPermission = false;
                        break;
                    }
                }
                if (hasGrantedPermission) {
                    // When no callback is waiting, nothing is launched and only a log line is
                    // written.
                    if (uploadMessageAndroid5 != null || uploadMessage != null) {
                        try {
                            albumIntent = ResourceUtil.getAlbumIntent();
                            // The album's answer returns to onActivityResult under request code 1.
                            startActivityForResult(albumIntent, 1);
                        } catch (Exception e) {
                            e.printStackTrace();

                            LogUtil.error(e.getLocalizedMessage());
                            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            clearUploadCallbacks();
                        }
                    } else {
                        LogUtil.info("requestPermissions null");
                    }
                } else {
                    Toast.makeText(this, "请去\"设置\"中开启本应用的媒体文件读取权限", Toast.LENGTH_SHORT).show();
                    clearUploadCallbacks();
                }
                break;

            case 258: // REQUEST_PERMISSIONS_CAMERA
                LogUtil.info("requestPermissions REQUEST_PERMISSIONS_CAMERA");

                hasGrantedPermission = true;
                for (int grantResult : grantResults) {
                    LogUtil.info("requestPermissions grantResults: " + grantResult);

                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasGrantedPermission = false;
                        break;
                    }
                }
                if (hasGrantedPermission) {
                    if (uploadMessageAndroid5 != null || uploadMessage != null) {
                        try {
                            // currentThreadTimeMillis is the thread's CPU time, not wall-clock
                            // time; it yields a name such as <external storage root>/1234.jpg.
                            File imagePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");

                            cameraUri = Uri.fromFile(imagePath);

                            LogUtil.info("SDK_INT: " + Build.VERSION.SDK_INT);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                LogUtil.info("使用FileProvider: " + cameraUri);
                                cameraUri =
                                        FileProvider.getUriForFile(
                                                this, AppConfig.fileProviderAuthority, imagePath);
                            }

                            // The camera reports back under request code 2, where cameraUri is
                            // used when the returned intent is null.
                            ResourceUtil.openCamera(this, cameraUri, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.error(e.getLocalizedMessage());
                            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            clearUploadCallbacks();
                        }
                    } else {
                        LogUtil.info("requestPermissions null");
                    }
                } else {
                    Toast.makeText(this, "请去\"设置\"中开启本应用的媒体文件读写权限和相机权限", Toast.LENGTH_SHORT).show();
                    clearUploadCallbacks();
                }
                break;

            case 259: // REQUEST_PERMISSIONS_FILE
                LogUtil.info("requestPermissions REQUEST_PERMISSIONS_FILE");

                hasGrantedPermission = true;
                for (int grantResult : grantResults) {
                    LogUtil.info("requestPermissions grantResults: " + grantResult);

                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasGrantedPermission = false;
                        break;
                    }
                }
                if (hasGrantedPermission) {
                    if (uploadMessageAndroid5 != null || uploadMessage != null) {
                        // Same generic picker as in openFileChooser; its result arrives under
                        // request code 3.
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.setType("*/*");
                        i.addCategory(Intent.CATEGORY_OPENABLE);

                        startActivityForResult(i, 3);
                    } else {
                        LogUtil.info("requestPermissions null");
                    }
                } else {
                    Toast.makeText(this, "请去\"设置\"中开启本应用的媒体文件读取权限", Toast.LENGTH_SHORT).show();
                    clearUploadCallbacks();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Ends the chat session before the default back handling finishes the activity.
        SessionManager.getInstance().exitChat();

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Notifies ChatManager and drops its callback, which holds this activity, so the activity
        // is not referenced after it is destroyed.
        ChatManager.getInstance().onChatActivityFinished();
        ChatManager.getInstance().chatCallback = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button behaves like back: it exits the chat session and finishes the
        // activity.
        if (item.getItemId() == android.R.id.home) {
            SessionManager.getInstance().exitChat();

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean openFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        LogUtil.info("openFileChooserCallBackAndroid5");
        // Stores the callback before any dialog or picker opens; returning true tells the WebView
        // that the result will be delivered to it later.
        uploadMessageAndroid5 = filePathCallback;

        // MODE_OPEN shows the album/camera dialog. MODE_OPEN_MULTIPLE opens a generic picker,
        // after requesting storage permission under code 259 if needed. Any other mode opens
        // nothing and answers null.
        if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN) { // 选择图片
            showChooserDialog();
        } else if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) { // 选择文件
            // If the read permission is already held, the request is skipped and the picker opens
            // directly.
            if (ResourceUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                i.addCategory(Intent.CATEGORY_OPENABLE);

                startActivityForResult(i, 3);
            } else {
                ResourceUtil.requestPermissions(this, 259, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE });
            }
        } else {
            clearUploadCallbacks();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume: while the SDK is not ready, login is retried with the stored
        // token and a null callback, so no outcome is reported here.
        if (!AppConfig.isSdkReady) {
            LogUtil.info("未登录服务");
            VP53Manager.getInstance().loginService(AppConfig.userToken, null);
        }
    }
}
