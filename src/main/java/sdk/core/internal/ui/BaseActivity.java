package sdk.core.internal.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;

import com.example.weblibrary.Bean.TitleTheme;

import app.config.AppConfig;

/**
 * Base of the SDK's screens: the layout by AppConfig.titleTheme, the title bar (the action bar,
 * with an up arrow) and the status bar as ChatConfigManager set them in AppConfig.
 */
public abstract class BaseActivity extends Activity {
    public abstract int getBlackLayoutId();

    public abstract int getWhiteLayoutId();

    /**
     * A layout that replaces the themed ones, or 0 for none.
     */
    public int getCustomLayoutId() {
        return 0;
    }

    /**
     * The options menu, or 0 for none.
     */
    public int getMenuId() {
        return 0;
    }

    public abstract String getTitleText();

    public void initIntentData() {}

    public abstract void initView();

    public abstract void initData();

    public abstract void initListener();

    public void initCallback() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A custom layout wins over the theme; only 0 falls through to the black or white layout.
        int layoutId = getCustomLayoutId();
        if (layoutId == 0) {
            layoutId = AppConfig.titleTheme == TitleTheme.black ? getBlackLayoutId() : getWhiteLayoutId();
        }
        // The layout is set before the init hooks, which then run in this fixed order, so each can
        // rely on the views and on the steps before it.
        setContentView(layoutId);
        initIntentData();
        initView();
        initData();
        initListener();
        initCallback();

        // 0 leaves the theme's colours.
        if (AppConfig.statusBarColor != 0) {
            getWindow().setStatusBarColor(AppConfig.statusBarColor);
        }
        // With a theme that has no action bar this is null, and none of the title bar settings
        // below apply.
        ActionBar titleBar = getActionBar();
        if (titleBar != null) {
            titleBar.setTitle(getTitleText());
            titleBar.setDisplayHomeAsUpEnabled(AppConfig.enableBack);
            // A negative height leaves the bar's own elevation; 0 is applied and flattens it.
            if (AppConfig.elevationHeight >= 0) {
                titleBar.setElevation(AppConfig.elevationHeight);
            }
            if (AppConfig.backgroundColor != 0) {
                titleBar.setBackgroundDrawable(new ColorDrawable(AppConfig.backgroundColor));
            }
            // Set after the colour, so this drawable wins when both values are non-zero.
            if (AppConfig.titleBarHeight != 0) {
                titleBar.setBackgroundDrawable(getDrawable(AppConfig.titleBarHeight));
            }
            // Hidden only after the setup, so the title, up arrow and elevation are already in
            // place.
            if (!AppConfig.toolbarVisible) {
                titleBar.hide();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu id 0 inflates nothing; the result is always what the superclass returns.
        if (getMenuId() != 0) {
            getMenuInflater().inflate(getMenuId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
