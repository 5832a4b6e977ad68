/*
 * Drives KFChatActivity through the harness's channel calls and VP53Manager. It checks the title
 * bar, the container background, the page URL, back and quit, and the WebView file chooser with
 * its permission answers. Before each test the FileProvider roots are cleared, the example is
 * started and the SDK is initialised with arg "shop". Because the AppConfig fields are static and
 * outlive a test, stop puts back the values the other tests rely on.
 */
package com.example.weblibrary;

import static com.example.weblibrary.SessionJobsTest.args;
import static com.example.weblibrary.SessionJobsTest.forgetFileProviderRoots;
import static com.example.weblibrary.SessionJobsTest.initSdk;
import static com.example.weblibrary.SessionJobsTest.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

import com.example.weblibrary.Activity.KFChatActivity;
import com.example.weblibrary.Bean.TitleTheme;
import com.example.weblibrary.Manager.ChatConfigManager;
import com.example.weblibrary.Manager.VP53Manager;

import example.Example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import sdk.core.internal.manager.SessionManager;

/**
 * The chat screen: startChat, the chat config, back and finish, the file chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    /**
     * Holds the server (example.server), the channel (call), waitFor, and the controllers of the
     * activities that were started (launched).
     */
    final Example example = new Example();
    /**
     * What the file chooser callback last handed back, and whether it was called at all; choose
     * resets both before each use.
     */
    Uri[] received;
    boolean answered;

    @Before
    public void start() throws Exception {
        // Clears the cached FileProvider roots before this test first asks for a content Uri, so
        // the roots come from this test's data dirs.
        forgetFileProviderRoots();
        example.start();
        initSdk(example, "shop");
    }

    @After
    public void stop() {
        example.stop();
        // These are the defaults the other tests expect: white theme, 0 colours (the theme's own),
        // elevation -1 (left untouched, since BaseActivity applies only values of 0 or more) and a
        // visible title bar.
        AppConfig.titleTheme = TitleTheme.white;
        AppConfig.statusBarColor = AppConfig.backgroundColor = 0;
        AppConfig.elevationHeight = -1;
        AppConfig.toolbarVisible = true;
        // Resets the session's chat config to an empty JSON object after
        // chatConfigReachesThePageAndTheTitleBar applied one.
        SessionManager.getInstance().chatConfig = "{}";
    }

    /**
     * Takes the last launched controller, because an earlier startChat in the same test has
     * already launched a screen.
     */
    KFChatActivity startChat(String title, String style) {
        example.call("startChat", args("title", title, "arg", "shop", "style", style));
        return (KFChatActivity) example.launched.get(example.launched.size() - 1).get();
    }

    /**
     * Reads the colour of the ll_wv container's ColorDrawable, which follows the style: 0xFF202020
     * for black and 0xFFFFFFFF for white.
     */
    static int background(Activity activity) {
        return ((ColorDrawable) activity.findViewById(id(activity, "ll_wv")).getBackground()).getColor();
    }

    /**
     * Resolves a view id from its resource name in the activity's own package.
     */
    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Checks the first chat in black style, a second one in white without a title, then
     * quitService closing the chat.
     */
    @Test
    public void startChatShowsThePageUnderTheTitleAndQuitClosesIt() {
        String visitorId = login(example);
        KFChatActivity chat = startChat("在线客服", "black");
        assertEquals("在线客服", chat.getActionBar().getTitle());
        assertEquals(0xFF202020, background(chat));
        LinearLayout container = chat.findViewById(id(chat, "ll_wv"));
        // The one WebView kept in AppConfig is moved into this screen's container.
        assertSame(container, AppConfig.webView.getParent());
        // The last URL loaded holds the arg, the visitor id, the history flag and an empty product
        // list as query parameters under the server's base URL.
        Uri page = Uri.parse(shadowOf(AppConfig.webView).getLastLoadedUrl());
        assertTrue(page.toString().startsWith(example.server.baseUrl + "?"));
        assertEquals("shop", page.getQueryParameter("arg"));
        assertEquals(visitorId, page.getQueryParameter("visitor_id"));
        assertEquals("true", page.getQueryParameter("history"));
        assertEquals("[]", page.getQueryParameter("products"));

        // Without a title, the one saved for the arg.
        KFChatActivity again = startChat(null, "white");
        assertEquals("在线客服", again.getActionBar().getTitle());
        assertEquals(0xFFFFFFFF, background(again));

        // Quit answers code 0, finishes the latest screen and leaves the first screen's container
        // with no child.
        assertEquals("{code=0}", example.call("quitService", null));
        assertTrue(again.isFinishing());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void chatConfigReachesThePageAndTheTitleBar() throws Exception {
        // Text colours reach the page as six hex digits with no alpha, so 0xFF336699 becomes
        // 336699 and 0x0000FF becomes 0000FF.
        ChatConfigManager.getInstance().setLeftChatTextColor(0xFF336699).setRightChatTextColor(0x0000FF).setWelcomeText("你好").apply();
        // BaseActivity reads the status bar colour, elevation and toolbar visibility from
        // AppConfig in onCreate; the test expects these setters to take effect there without
        // apply().
        VP53Manager.getInstance().getChatConfigManager().setStatusBarColor(0xFF112233).setTitleElevationHeight(6).setToolbarVisible(false);
        KFChatActivity chat = startChat("客服", "white");
        JSONObject config = new JSONObject(Uri.parse(shadowOf(AppConfig.webView).getLastLoadedUrl()).getQueryParameter("chat_config"));
        assertEquals("336699", config.getString("leftChatTextColor"));
        assertEquals("0000FF", config.getString("rightChatTextColor"));
        assertEquals("你好", config.getString("welcomeText"));
        assertEquals(0xFF112233, chat.getWindow().getStatusBarColor());
        assertEquals(6f, chat.getActionBar().getElevation(), 0);
        assertFalse(chat.getActionBar().isShowing());
        // The up option is still set even though the bar is hidden.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, chat.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void backEndsTheChatAndFinishReachesTheCallback() {
        String visitorId = login(example);
        boolean[] finished = new boolean[1];
        // Starts the chat straight through VP53Manager with a finish callback; the launch does not
        // happen before the call returns, so the test waits for it.
        VP53Manager.getInstance().startChatActivity("shop", "white", "客服", example.host, null, () -> finished[0] = true);
        example.waitFor(() -> !example.launched.isEmpty(), 5000);
        ActivityController<?> controller = example.launched.get(0);
        // Back both finishes the screen and tells the server that the visitor left, which shows up
        // in server.exits.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertTrue(example.waitFor(() -> example.server.exits.contains(visitorId), 5000));
        // The finish flag is checked only after destroy has run the activity to the end of its
        // lifecycle.
        controller.destroy();
        assertTrue(finished[0]);
    }

    /**
     * Calls the chrome client the way a page's file input would, with the given mode and no accept
     * types; a null received means nothing was chosen.
     */
    void choose(KFChatActivity chat, int mode) {
        received = null;
        answered = false;
        shadowOf(AppConfig.webView).getWebChromeClient().onShowFileChooser(AppConfig.webView, uris -> {
            answered = true;
            received = uris;
        }, new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return mode;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[0];
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        });
    }

    /** Picks dialog item, grants the permission asked for, and returns what was started for it. */
    static ShadowActivity.IntentForResult pickGranted(KFChatActivity chat, int item, int permissionCode) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowActivity.PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        assertEquals(permissionCode, request.requestCode);
        // Granting through onRequestPermissionsResult with the same code is what starts the
        // picker.
        chat.onRequestPermissionsResult(permissionCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        // Returns the next intent started for a result, so the caller can check its request code.
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    @Test
    public void albumPhotoAndFileReachThePage() throws IOException {
        KFChatActivity chat = startChat("客服", "white");
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Registers bytes for a content Uri, so the screen can read the picked image through the
        // ContentResolver.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(image, new ByteArrayInputStream("jpeg".getBytes()));

        choose(chat, WebChromeClient.FileChooserParams.MODE_OPEN);
        // Item 0 is the album: it asks under permission code 257 and starts with request code 1.
        ShadowActivity.IntentForResult album = pickGranted(chat, 0, 257);
        assertEquals(1, album.requestCode);
        chat.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(image));
        // The picked image is copied to a file and handed back as that file's Uri; reading the
        // file gives the registered bytes.
        assertEquals("jpeg", new String(Files.readAllBytes(new File(received[0].getPath()).toPath())));

        choose(chat, WebChromeClient.FileChooserParams.MODE_OPEN);
        // Item 1 is the camera: it asks under permission code 258, and its output Uri comes from
        // the FileProvider authority.
        ShadowActivity.IntentForResult camera = pickGranted(chat, 1, 258);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AppConfig.fileProviderAuthority, photo.getAuthority());
        // Request code 2 without data still answers with the camera's output Uri.
        chat.onActivityResult(2, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] { photo }, received);

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        Files.write(file.toPath(), "pdf".getBytes());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // With read storage already granted, multiple mode starts a file picker with request code
        // 3.
        choose(chat, WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        assertEquals(3, shadowOf(chat).getNextStartedActivityForResult().requestCode);
        chat.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertArrayEquals(new Uri[] { Uri.fromFile(file) }, received);
    }

    @Test
    public void refusedPermissionAndCancelHandNull() {
        KFChatActivity chat = startChat("客服", "white");
        choose(chat, WebChromeClient.FileChooserParams.MODE_OPEN);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        // A denied answer calls the callback with null and shows a toast asking for the media read
        // permission.
        chat.onRequestPermissionsResult(257, new String[0], new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(answered);
        assertNull(received);
        assertEquals("请去\"设置\"中开启本应用的媒体文件读取权限", ShadowToast.getTextOfLatestToast());

        choose(chat, WebChromeClient.FileChooserParams.MODE_OPEN);
        // Cancelling the dialog also answers null; the wait allows for that answer to arrive after
        // cancel returns.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertTrue(example.waitFor(() -> answered, 1000));
        assertNull(received);
    }
}
