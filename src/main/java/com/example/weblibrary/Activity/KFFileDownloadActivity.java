/*
 * Shows one received file (icon, name, readable size and download state) and lets the user
 * download or open it. The URL, name and expected byte size come from the launching Intent in
 * initIntentData, and initData relies on those fields and on the views found in initView. initData
 * builds the local path under a cache directory and compares any existing file there with the
 * expected size to label the button. A download starts only after the permission result arrives;
 * the DownloadTask.Callback methods then post runnables to the UI thread, and onComplete swaps in
 * the final path used by openFile.
 */
package com.example.weblibrary.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import app.config.AppConfig;
import sdk.core.internal.task.DownloadTask;
import sdk.core.internal.ui.BaseActivity;
import sdk.core.internal.ui.ButtonClickListener;
import sdk.core.internal.ui.CompleteRunnable;
import sdk.core.internal.ui.FailedRunnable;
import sdk.core.internal.ui.ProgressRunnable;
import sdk.core.internal.util.FileDownloader;
import sdk.core.internal.util.FileUtil;
import sdk.core.internal.util.LogUtil;
import sdk.core.internal.util.ResourceUtil;

public class KFFileDownloadActivity extends BaseActivity implements DownloadTask.Callback {
    public ImageView iconView;
    public TextView fileNameView, stateView, fileSizeView;
    public ProgressBar progressBar;
    public Button btn;

    /**
     * fileUrl is also the key looked up in the downloader's downloadingMap. localPath is first
     * computed in initData and later replaced by the path reported to onComplete.
     */
    public String fileUrl = "", fileName = "", localPath = "";
    /**
     * Expected size in bytes; it is 0 when the Intent has no "file_size" extra.
     */
    public long fileSize;

    @Override
    public int getWhiteLayoutId() {
        // Layouts and view ids are found by name at runtime, and getIdentifier returns 0 when no
        // resource has that name.
        return getResources().getIdentifier("activity_kf_file_download_white", "layout", getPackageName());
    }

    @Override
    public int getBlackLayoutId() {
        return getResources().getIdentifier("activity_kf_file_download_black", "layout", getPackageName());
    }

    @Override
    public int getMenuId() {
        return 0;
    }

    @Override
    public String getTitleText() {
        return "文件";
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        fileUrl = intent.getStringExtra("file_url");
        LogUtil.log("intent file_url: " + fileUrl);

        // A "file_name" extra must be present, because initData calls toLowerCase on fileName and
        // a missing extra leaves it null.
        fileName = intent.getStringExtra("file_name");
        LogUtil.log("intent file_name: " + fileName);

        fileSize = intent.getLongExtra("file_size", 0);
        LogUtil.log("intent file_size: " + fileSize);
    }

    @Override
    public void initView() {
        iconView = findViewById(getResources().getIdentifier("iv_icon", "id", getPackageName()));
        fileNameView = findViewById(getResources().getIdentifier("tv_file_name", "id", getPackageName()));
        stateView = findViewById(getResources().getIdentifier("tv_state", "id", getPackageName()));
        fileSizeView = findViewById(getResources().getIdentifier("tv_file_size", "id", getPackageName()));
        progressBar = findViewById(getResources().getIdentifier("progress_bar", "id", getPackageName()));
        btn = findViewById(getResources().getIdentifier("btn", "id", getPackageName()));
    }

    @Override
    public void initListener() {
        //点击按钮
        btn.setOnClickListener(new ButtonClickListener(this));
    }

    @Override
    public void initData() {
        String path = fileName;
        LogUtil.log("path: " + fileName);
        // Lower-casing makes the extension checks case-insensitive, so "Report.PDF" gets the
        // type_pdf icon.
        path = path.toLowerCase();

        // Fallback icon for any extension the chain below does not list, such as ".png".
        int iconId = ResourceUtil.getImageId(AppConfig.mContext, "fileunknown");
        // 文本文件
        if (path.endsWith(".txt")) {
            iconId = ResourceUtil.getImageId(AppConfig.mContext, "type_txt");
            // Word文件
        } else if (path.endsWith(".doc") || path.endsWith(".docx")) {
            iconId = ResourceUtil.getImageId(AppConfig.mContext, "type_doc");
            // Excel文件
        } else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
            iconId = ResourceUtil.getImageId(AppConfig.mContext, "type_xls");
            // PPT文件
        } else if (path.endsWith(".ppt") || path.endsWith(".pptx")) {
            iconId = ResourceUtil.getImageId(AppConfig.mContext, "type_ppt");
            // PDF文件
        } else if (path.endsWith(".pdf") || path.endsWith(".pdfx")) {
            iconId = ResourceUtil.getImageId(AppConfig.mContext, "type_pdf");
            // 压缩文件
        } else if (path.endsWith(".zip") || path.endsWith(".zipx")) {
            iconId = ResourceUtil.getImageId(AppConfig.mContext, "compressed");
            // 音频文件
        } else if (path.endsWith(".amr") || path.endsWith(".mp3") || path.endsWith(".wav")) {
            iconId = ResourceUtil.getImageId(AppConfig.mContext, "type_voice");
            // 视频文件
        } else if (path.endsWith(".mp4") || path.endsWith(".avi") || path.endsWith(".rmvb") || path.endsWith(".asf") || path.endsWith(".wmv")) {
            iconId = ResourceUtil.getImageId(AppConfig.mContext, "type_video");
        }

        LogUtil.log("iconId: " + iconId);
        iconView.setImageResource(iconId);

        //设置文件名
        fileNameView.setText(fileName);

        //设置文件大小
        String fileSizeString = "";
        // The size is divided by 1024 until the next step would fall below 1. For 500 the first
        // test passes and gives "500.0B", since a double is concatenated. For 1536, temp becomes
        // 1.5 and 1.5/1024 < 1, giving "1.50K".
        double temp = fileSize;

        if (temp / 1024 < 1) {
            fileSizeString = temp + "B";
        } else if ((temp = temp / 1024) / 1024 < 1) {
            // Rounded half up to two decimals. Going through Double.toString keeps the
            // BigDecimal from carrying binary fraction digits.
            fileSizeString = new BigDecimal(Double.toString(temp)).setScale(2, RoundingMode.HALF_UP).toPlainString() + "K";
        } else if ((temp = temp / 1024) / 1024 < 1) {
            fileSizeString = new BigDecimal(Double.toString(temp)).setScale(2, RoundingMode.HALF_UP).toPlainString() + "M";
        } else if ((temp = temp / 1024) / 1024 < 1) {
            fileSizeString = new BigDecimal(Double.toString(temp)).setScale(2, RoundingMode.HALF_UP).toPlainString() + "G";
        } else {
            // At terabytes the quotient goes straight into BigDecimal(double) rather than through
            // Double.toString.
            fileSizeString = new BigDecimal(temp / 1024).setScale(2, RoundingMode.HALF_UP).toPlainString() + "T";
        }
        fileSizeView.setText(fileSizeString);

        String cacheDir;
        // Uses the external app cache when storage is mounted and the directory is available, and
        // falls back to the internal cache otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = getApplicationContext().getExternalCacheDir();
            if (file != null) {
                cacheDir = file.getPath();
            } else {
                file = getApplicationContext().getCacheDir();
                cacheDir = file.getPath();
            }
        } else {
            File file = getApplicationContext().getCacheDir();
            cacheDir = file.getPath();
        }

        // Received files go in a fixed subfolder of the cache, and resolveLocalPath keeps the file
        // name from placing them elsewhere.
        localPath = resolveLocalPath(cacheDir + "/Example_SDK" + "/FileReceive", fileName);
        LogUtil.log("localPath: " + localPath);

        //判断按钮样式
        File file = new File(localPath);
        if (file.exists()) {
            LogUtil.log("文件存在: " + localPath);
            //文件存在
            long file_size = file.length();
            // The file counts as downloaded when its length equals fileSize or exceeds it by
            // exactly 2 bytes; with fileSize 1000, lengths 1000 and 1002 both show as downloaded.
            LogUtil.log("download file_size: " + file_size);

            // 显示打开文字
            if (fileSize == file_size || fileSize == file_size - 2) {
                // 下载成功
                btn.setText("打开");
                stateView.setText("已下载");
            } else {
                // 文件大小不一致
                boolean downloading = false;
                // The file shows as in progress, with the button disabled, only when the local
                // copy is shorter and the downloader still lists this URL. Any other mismatch
                // offers the download again.
                if (fileSize > file_size) {
                    downloading = FileDownloader.Holder.instance.downloadingMap.containsKey(fileUrl);
                    if (downloading) {
                        btn.setEnabled(false);
                        btn.setText("正在下载");
                        stateView.setText("下载中");
                    }
                }
                if (!downloading) {
                    btn.setText("下载");
                    stateView.setText("未下载");
                }
            }
        } else {
            LogUtil.log("文件不存在: " + localPath);
            // 显示下载文字
            btn.setText("下载");
            stateView.setText("未下载");
        }
    }

    /**
     * Keeps the name as given when its canonical path stays inside the canonical base; "a/b.txt"
     * gives baseDir/a/b.txt. A name such as "../x.txt" that resolves outside, or a failed
     * canonicalisation, falls back to the last path component, here "x.txt". The returned path is
     * built from baseDir as passed, not from its canonical form.
     */
    private static String resolveLocalPath(String baseDir, String name) {
        File base = new File(baseDir);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (new File(base, name).getCanonicalPath().startsWith(basePath)) {
                return baseDir + File.separator + name;
            }
        } catch (IOException e) {
            LogUtil.log("resolve path failed: " + e.getMessage());
        }
        String simpleName = new File(name).getName();
        if (simpleName.isEmpty() || ".".equals(simpleName) || "..".equals(simpleName)) {
            // An empty name or one that is only "." or ".." gets an underscore prefix, so ".."
            // becomes "_..", and the result is always a file inside baseDir.
            simpleName = "_" + simpleName;
        }
        return baseDir + File.separator + simpleName;
    }

    @Override
    public void onFailed() {
        // Each download callback goes through runOnUiThread, so the runnables can update views
        // whatever thread the downloader calls from.
        runOnUiThread(new FailedRunnable(this));
    }

    @Override
    public void onComplete(String value) {
        // Set before the runnable is posted, so openFile later opens the path the downloader
        // actually wrote.
        localPath = value;
        runOnUiThread(new CompleteRunnable(this));
    }

    // 下载进度的回调
    @Override
    public void onProgress(int progress, long file_size) {
        runOnUiThread(new ProgressRunnable(this, progress));
    }

    //打开本地文件
    public final void openFile() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is set before the flags below are added, so setFlags does not
        // wipe the read grant.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this, AppConfig.fileProviderAuthority, new File(localPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileUtil.getMimeType(FileUtil.getExtension(localPath)));
        } else {
            // Before API 24 a plain file URI is allowed, so no permission grant is needed.
            Uri uri = Uri.fromFile(new File(localPath));
            intent.setDataAndType(uri, FileUtil.getMimeType(FileUtil.getExtension(localPath)));
        }
        // startActivity throws ActivityNotFoundException when no installed app can view this MIME
        // type.
        startActivity(intent);
    }

    // 左上角返回键
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home (up) button closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 257 start a download. An empty grantResults leaves allowed
        // true, so the download starts in that case too.
        if (requestCode == 257) {
            boolean allowed = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED)//有一个未授权即视为不允许
                {
                    allowed = false;
                    break;
                }
            }
            if (allowed) {
                btn.setEnabled(false);
                // Downloads to localPath with this activity as the callback. The button is
                // disabled first so it cannot queue a second download.
                FileDownloader.Holder.instance.download(fileUrl, localPath, this);
                progressBar.setVisibility(View.VISIBLE);
                stateView.setText("正在下载");
                btn.setText("正在下载");
            } else {
                Toast.makeText(this, "请去\"设置\"中开启本应用的媒体文件读写权限", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
