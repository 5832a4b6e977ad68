package io.flutter.embedding.engine.plugins.activity;

/**
 * Stand-in for the Flutter engine's interface of a plug-in that is told of its Activity.
 */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
