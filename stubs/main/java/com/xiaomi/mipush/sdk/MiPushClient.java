package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Xiaomi push client, which no registry serves: it keeps and logs the app's
 * registration, and pushes nothing.
 */
public class MiPushClient {
    public static String appId, appKey;

    /**
     * Only keeps and logs the ids; unlike the real client, no registration result ever arrives.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
        Log.i("MiPushClient", "registerPush " + appId);
    }
}
