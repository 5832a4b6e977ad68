/*
 * Connects the Flutter method channel "flutter_53kf" to the VP53Manager customer-service SDK.
 * onMethodCall dispatches on the method name. initSDK saves the extra argument in the field arg.
 * loginService reuses that arg together with a visitor id kept in the private preferences file
 * "53kf_config". quitService and startChat forward directly to the SDK. Except for startChat,
 * replies arrive later from SDK callbacks as a map with "code" 0 on success or 1 on failure, plus
 * "msg" where an error text exists. The activity field is filled by the ActivityAware callbacks,
 * so initSDK and loginService need an attached activity, and loginService expects arg from an
 * earlier initSDK.
 */
package cn.gartelin.flutter_53kf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.weblibrary.CallBack.ChatActivityCallback;
import com.example.weblibrary.CallBack.InitCallback;
import com.example.weblibrary.CallBack.LoginCallback;
import com.example.weblibrary.CallBack.MessageCallback;
import com.example.weblibrary.CallBack.ServiceCallback;
import com.example.weblibrary.Manager.VP53Manager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * A single instance serves both the engine binding and the activity binding. Its fields outlive
 * each channel call, so a login depends on values left behind by an earlier initSDK and by
 * previous logins.
 */
public class Flutter53kfPlugin
        implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /**
     * Stored by loginService and read again inside its later callbacks, where configVisitor uses
     * it as both the custom id and the display name.
     */
    private String deviceId; //客户端id
    /**
     * Set only by initSDK and passed to every configVisitor call; startChat reads its own local
     * arg and leaves this field as it was.
     */
    private String arg;
    private Activity activity;
    /**
     * Set to true only when the SDK reports load finished while no visitor id is stored yet; a
     * later onLoginSuccess then loads the chat list instead.
     */
    private boolean isLoadFinish; //客服列表是否加载完成

    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The Dart side must open a channel with this exact name, or its calls never reach
        // onMethodCall.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_53kf");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("initSDK")) {
            final Map<String, Object> arguments = (Map<String, Object>) call.arguments;
            String appId = (String) arguments.get("appId");
            arg = (String) arguments.get("arg");
            // Unboxing a missing or null isDebug value throws NullPointerException before the SDK
            // is called.
            boolean isDebug = (boolean) arguments.get("isDebug");
            // Final so the anonymous callbacks can fill it; a failed init replies, for example,
            // {code: 1, msg: error}.
            final Map<String, Object> resultMap = new HashMap<>();
            VP53Manager.getInstance()
                    .initSDK(
                            appId,
                            arg,
                            isDebug,
                            activity,
                            new InitCallback() {
                                @Override
                                public void onInitSuccess() {
                                    resultMap.put("code", 0);
                                    result.success(resultMap);
                                }

                                @Override
                                public void onInitError(@NonNull String error) {
                                    resultMap.put("code", 1);
                                    resultMap.put("msg", error);
                                    result.success(resultMap);
                                }
                            });
        } else if (call.method.equals("loginService")) {
            final Map<String, Object> arguments = (Map<String, Object>) call.arguments;
            deviceId = (String) arguments.get("deviceId");
            String note = (String) arguments.get("note");
            final Map<String, Object> resultMap = new HashMap<>();

            // Returns "" when nothing is stored yet, so a first login sends "" to the SDK and
            // skips configuring a visitor.
            final String visitorId = getVisitorId();
            if (visitorId != null && !visitorId.isEmpty()) {
                configVisitor(visitorId, arg, deviceId, note);
            }
            // The callback can receive both onLoginSuccess and onLoadFinish. Whichever of them
            // finds a stored visitor id loads the chat list, and the isLoadFinish flag carries the
            // load over when onLoadFinish runs first.
            VP53Manager.getInstance()
                    .loginService(
                            visitorId,
                            new LoginCallback() {
                                @Override
                                public void onLoginSuccess(@NonNull String newVisitorId) {
                                    // Logs the id read before login, not the newVisitorId the SDK
                                    // returned.
                                    Log.i("53kf", "登录服务成功 visitorId: " + visitorId);
                                    // Trace: on a first install the stored id is "". Login returns
                                    // "abc", which is configured and persisted, so the next
                                    // loginService call sends "abc".
                                    if (newVisitorId != null && !newVisitorId.isEmpty()) {
                                        configVisitor(newVisitorId, arg, deviceId, note);
                                        setVisitorId(newVisitorId);
                                        // onLoadFinish skipped the list load because no id was
                                        // stored then; this branch performs that deferred load
                                        // with the new id.
                                        if (isLoadFinish) {
                                            //加载完成后，再加载客服列表
                                            VP53Manager.getInstance()
                                                    .loadChatList(
                                                            newVisitorId,
                                                            new MessageCallback() {
                                                                // Message and unread-clear events are ignored; the
                                                                // callback exists only to start the load.
                                                                @Override
                                                                public void onNewMessage(
                                                                        @Nullable String message) {}

                                                                @Override
                                                                public void onUnreadMessageClear(
                                                                        @Nullable
                                                                                String
                                                                                visitorIdOrServeUserId) {}
                                                            });
                                        }
                                    }

                                    // The reply is sent whether or not a chat-list load was
                                    // started above.
                                    resultMap.put("code", 0);
                                    result.success(resultMap);
                                }

                                @Override
                                public void onLoginError(@NonNull String error) {
                                    Log.i("53kf", "登录服务失败 " + error);
                                    resultMap.put("code", 1);
                                    resultMap.put("msg", error);
                                    result.success(resultMap);
                                }

                                @Override
                                public void onLoadFinish() {
                                    Log.i("53kf", "onLoadFinish");
                                    // Reads the preferences again, so it sees an id saved by
                                    // onLoginSuccess if that callback ran first.
                                    final String newVisitorId = getVisitorId();
                                    if (newVisitorId != null && !newVisitorId.isEmpty()) {
                                        configVisitor(newVisitorId, arg, deviceId, note);
                                        //加载客服列表
                                        VP53Manager.getInstance()
                                                .loadChatList(
                                                        newVisitorId,
                                                        new MessageCallback() {
                                                            @Override
                                                            public void onNewMessage(
                                                                    @Nullable String message) {}

                                                            @Override
                                                            public void onUnreadMessageClear(
                                                                    @Nullable
                                                                            String
                                                                                    visitorIdOrServeUserId) {}
                                                        });
                                    } else {
                                        //标记客服列表加载完成
                                        isLoadFinish = true;
                                    }
                                }
                            });
        } else if (call.method.equals("quitService")) {
            // On failure the map carries only code 1, because the SDK callback supplies no
            // message.
            final Map<String, Object> resultMap = new HashMap<>();
            VP53Manager.getInstance()
                    .quitService(
                            new ServiceCallback() {
                                @Override
                                public void onQuitSuccess() {
                                    resultMap.put("code", 0);
                                    result.success(resultMap);
                                }

                                @Override
                                public void onQuitFailed() {
                                    resultMap.put("code", 1);
                                    result.success(resultMap);
                                }
                            });
        } else if (call.method.equals("startChat")) {
            final Map<String, Object> arguments = (Map<String, Object>) call.arguments;
            final String title = (String) arguments.get("title"); //客服
            // This local hides the field arg for the rest of the branch.
            final String arg = (String) arguments.get("arg");
            final String style = (String) arguments.get("style"); //black | white
            final Map<String, Object> resultMap = new HashMap<>();
            VP53Manager.getInstance()
                    .startChatActivity(
                            arg,
                            style,
                            title,
                            activity,
                            null,
                            new ChatActivityCallback() {
                                @Override
                                public void onChatActivityFinished() {}
                            });
            // Replies at once with an empty map, without waiting for the chat screen to open or
            // close.
            result.success(resultMap);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Called before login with the stored id, and again after a successful login or load finish
     * with the id current at that moment. deviceId fills both the custom id and the custom name.
     */
    private void configVisitor(
            final String visitorId,
            final String arg,
            final String deviceId,
            final String note) {
        // 配置
        VP53Manager.getInstance()
                .getVisitorConfigManager(arg, visitorId) //客户唯一标识(一般为客户id)，特殊字符：+、~、/、\、?、%、&、等字符请勿使用
                .setCustomId(deviceId) //访客的id，或账户名
                .setCustomName(deviceId) //用于显示在PC客服系统访客栏位的名称
                .setNotes(note) //备注，用于显示在PC客服系统访客资料备注的位置
                .apply();
    }

    /**
     * Dereferences activity, so this throws NullPointerException when no activity is attached.
     */
    private String getVisitorId() {
        final SharedPreferences sp = activity.getSharedPreferences("53kf_config", Context.MODE_PRIVATE);
        return sp.getString("53kf_visitor_id", "");
    }

    /**
     * apply() writes to disk in the background, but it updates the in-memory preferences at once,
     * so a following getVisitorId already returns the new id.
     */
    private void setVisitorId(String visitorId) {
        final SharedPreferences sp = activity.getSharedPreferences("53kf_config", Context.MODE_PRIVATE);
        sp.edit().putString("53kf_visitor_id", visitorId).apply();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the handler is removed; later messages on this channel are no longer dispatched to
        // this plugin.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        this.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {}

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        this.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        // Until an activity is attached again, getVisitorId and setVisitorId throw, and initSDK
        // would pass a null activity to the SDK.
        this.activity = null;
    }
}
