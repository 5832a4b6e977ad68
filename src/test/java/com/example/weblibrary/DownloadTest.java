/*
 * Opens KFFileDownloadActivity either from the WebView's download listener or directly from an
 * intent carrying file_url, file_name and file_size. It then drives the button through permission
 * 257 and checks the state text, the button label, the progress, the saved file and the open
 * intent. The example server serves the files under /files/, next to the /web page.
 */
package com.example.weblibrary;

import static com.example.weblibrary.SessionJobsTest.forgetFileProviderRoots;
import static com.example.weblibrary.SessionJobsTest.initSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.example.weblibrary.Activity.KFFileDownloadActivity;

import example.Example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import sdk.core.internal.util.ResourceUtil;

/**
 * The download screen: file info, download with progress, open, and failure.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    final Example example = new Example();

    @Before
    public void start() throws Exception {
        forgetFileProviderRoots();
        example.start();
        initSdk(example, "shop");
    }

    @After
    public void stop() {
        example.stop();
    }

    /**
     * Swaps /web in the page URL for /files/, so a base ending in /web gives .../files/guide.txt.
     */
    String fileUrl(String name) {
        return example.server.baseUrl.replace("/web", "/files/") + name;
    }

    static KFFileDownloadActivity screen(String url, String name, long size) {
        Intent intent = new Intent().putExtra("file_url", url).putExtra("file_name", name).putExtra("file_size", size);
        // setup() runs create through resume, so BaseActivity's onCreate has filled the views
        // before the screen is returned.
        return Robolectric.buildActivity(KFFileDownloadActivity.class, intent).setup().get();
    }

    /**
     * Clicks while the button reads 下载, checks the request code, then answers with result; a grant
     * starts the download.
     */
    static void answerPermission(KFFileDownloadActivity screen, int result) {
        screen.btn.performClick();
        assertEquals(257, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(257, new String[0], new int[] { result });
    }

    @Test
    public void downloadLinkDownloadsWithProgressThenOpens() throws IOException {
        File served = new File("example/files/guide.txt");
        // A download link in the page: the name comes from the content disposition and the size
        // from contentLength.
        shadowOf(AppConfig.webView).getDownloadListener().onDownloadStart(fileUrl("guide.txt"), "ua", "attachment; filename=\"guide.txt\"", "text/plain", served.length());
        example.waitFor(() -> !example.launched.isEmpty(), 5000);
        KFFileDownloadActivity screen = (KFFileDownloadActivity) example.launched.get(0).get();
        // A .txt file gets the type_txt icon.
        assertEquals(ResourceUtil.getImageId(screen, "type_txt"), shadowOf(screen.iconView.getDrawable()).getCreatedFromResId());
        assertEquals("guide.txt", screen.fileNameView.getText().toString());
        // A size under 1024 is shown in bytes with one decimal, for example 512 gives 512.0B.
        assertEquals(served.length() + ".0B", screen.fileSizeView.getText().toString());
        assertEquals("未下载", screen.stateView.getText().toString());

        answerPermission(screen, PackageManager.PERMISSION_GRANTED);
        // The download runs on a pool thread, so the test waits for CompleteRunnable to reach the
        // main thread.
        assertTrue(example.waitFor(() -> "已下载".contentEquals(screen.stateView.getText()), 10000));
        assertEquals(100, screen.progressBar.getProgress());
        assertEquals("打开", screen.btn.getText().toString());
        assertTrue(screen.btn.isEnabled());
        // localPath holds the same bytes that the server served.
        assertEquals(new String(Files.readAllBytes(served.toPath())), new String(Files.readAllBytes(new File(screen.localPath).toPath())));

        // With the button now reading 打开, a click sends ACTION_VIEW with a FileProvider Uri and
        // the MIME type of the extension.
        screen.btn.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(AppConfig.fileProviderAuthority, open.getData().getAuthority());
        assertEquals("text/plain", open.getType());
    }

    @Test
    public void sizeTextPerUnitAndIconPerExtension() {
        // Units step by 1024: 1536 is 1.5 × 1024 and gives 1.50K, 3145728 is 3 × 1024² and gives
        // 3.00M. The extension is matched without regard to case (DOCX gets type_doc), and an
        // unknown one gets fileunknown.
        String[][] cases = {
            { "a.DOCX", "512", "512.0B", "type_doc" },
            { "b.zip", "1536", "1.50K", "compressed" },
            { "c.mp4", "3145728", "3.00M", "type_video" },
            { "d.xyz", "5368709120", "5.00G", "fileunknown" },
            { "e.pdf", "2199023255552", "2.00T", "type_pdf" },
        };
        for (String[] c : cases) {
            KFFileDownloadActivity screen = screen(fileUrl(c[0]), c[0], Long.parseLong(c[1]));
            assertEquals(c[2], screen.fileSizeView.getText().toString());
            assertEquals(ResourceUtil.getImageId(screen, c[3]), shadowOf(screen.iconView.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void failedDownloadAndRefusedPermissionOfferDownloadAgain() {
        // The server has no missing.txt, so this download fails.
        KFFileDownloadActivity screen = screen(fileUrl("missing.txt"), "missing.txt", 10);
        answerPermission(screen, PackageManager.PERMISSION_GRANTED);
        assertTrue(example.waitFor(() -> "下载失败".contentEquals(screen.stateView.getText()), 10000));
        assertEquals("下载", screen.btn.getText().toString());
        assertTrue(screen.btn.isEnabled());
        // A failed download leaves no file at localPath.
        assertFalse(new File(screen.localPath).exists());

        KFFileDownloadActivity refused = screen(fileUrl("guide.txt"), "guide.txt", 10);
        // A refusal shows a toast asking for the read-write permission, and the state stays 未下载.
        answerPermission(refused, PackageManager.PERMISSION_DENIED);
        assertEquals("请去\"设置\"中开启本应用的媒体文件读写权限", ShadowToast.getTextOfLatestToast());
        assertEquals("未下载", refused.stateView.getText().toString());
    }

    @Test
    public void nameStaysInTheDownloadFolderAndAFileThereCountsAsDownloaded() throws IOException {
        // Even a name with ../ parts ends up as x.pdf directly inside FileReceive.
        KFFileDownloadActivity screen = screen(fileUrl("x.pdf"), "../../x.pdf", 3);
        assertTrue(screen.localPath.endsWith("/Example_SDK/FileReceive/x.pdf"));

        new File(screen.localPath).getParentFile().mkdirs();
        Files.write(new File(screen.localPath).toPath(), "pdf".getBytes());
        // A file already at the path makes a new screen start as downloaded, with 打开 on the
        // button.
        KFFileDownloadActivity again = screen(fileUrl("x.pdf"), "x.pdf", 3);
        assertEquals("已下载", again.stateView.getText().toString());
        assertEquals("打开", again.btn.getText().toString());
    }
}
