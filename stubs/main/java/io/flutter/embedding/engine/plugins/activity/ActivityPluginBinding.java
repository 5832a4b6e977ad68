package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Stand-in for the Flutter engine's binding that gives a plug-in its Activity.
 */
public interface ActivityPluginBinding {
    Activity getActivity();
}
