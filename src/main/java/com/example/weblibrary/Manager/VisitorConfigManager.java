package com.example.weblibrary.Manager;

import org.json.JSONException;
import org.json.JSONObject;

import socket.SocketClient;

/**
 * 访客配置: collects the visitor's custom id, name and notes, and apply() sends them over the
 * socket, where the server keeps them for that visitor. Sent only while the socket is connected.
 */
public class VisitorConfigManager {
    public final JSONObject config = new JSONObject();

    private VisitorConfigManager(String arg, String visitorId) {
        // Every config starts with cmd, arg and visitor_id. No setter writes these keys.
        put("cmd", "visitor_config");
        put("arg", arg);
        put("visitor_id", visitorId);
    }

    /**
     * A fresh config for each call, so values set for one visitor never reach another.
     */
    public static VisitorConfigManager getInstance(String arg, String visitorId) {
        return new VisitorConfigManager(arg, visitorId);
    }

    public VisitorConfigManager setCustomId(String customId) {
        return put("custom_id", customId);
    }

    public VisitorConfigManager setCustomName(String customName) {
        return put("custom_name", customName);
    }

    public VisitorConfigManager setNotes(String notes) {
        return put("notes", notes);
    }

    public void apply() {
        // Sends the whole object, so a second apply sends every value again.
        SocketClient.SocketClientHolder.instance.sendMessage(config);
    }

    /**
     * JSONObject.put with a null value removes the key, so a setter given null leaves that field
     * out.
     */
    private VisitorConfigManager put(String key, String value) {
        try {
            config.put(key, value);
        } catch (JSONException e) {
            // JSONObject only throws for a null key or a non-finite number.
        }
        return this;
    }
}
