/*
 * Runs as a started service that keeps the process in the foreground while a socket connection is
 * made. On Android O and later, onCreate creates the low-importance notification channel "service"
 * if it does not exist yet, then calls startForeground with notification id 1. On older versions
 * it posts no foreground notification. Each onStartCommand launches a new thread that runs
 * SocketConnectTask with this service.
 */
package com.example.weblibrary.SocketAndService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.config.AppConfig;
import socket.SocketConnectTask;
import sdk.core.internal.util.LogUtil;
import sdk.core.internal.util.ResourceUtil;

public class SocketService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.info("SocketService onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && mNotificationManager != null
                    && mNotificationManager.getNotificationChannel("service") == null) {
                mNotificationManager.createNotificationChannel(new NotificationChannel(
                        "service", "服务通知", NotificationManager.IMPORTANCE_LOW));
            }

            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle("服务正在运行");
            builder.setContentText("连接中...");

                // The small icon is looked up by the resource name logo through
                // AppConfig.mContext, so that context must already be set; the platform rejects a
                // foreground notification without a valid small icon.
                builder.setSmallIcon(ResourceUtil.getImageId(AppConfig.mContext,"logo"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("service");
            }

            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }
            startForeground(1, notification);    //设置服务在前台运行
        }

        super.onCreate();
    }
    @Override
    public void onDestroy() {
        LogUtil.info("SocketService onDestroy");
        super.onDestroy();
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LogUtil.info("SocketService onStartCommand");
        // Each start command spawns another thread, so repeated startService calls run
        // SocketConnectTask more than once.
        Thread mThread = new Thread(new SocketConnectTask(this));
        mThread.start();
        return super.onStartCommand(intent,flags,startId);
    }
}
