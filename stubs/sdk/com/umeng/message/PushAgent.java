// Stand-in for the Umeng push SDK: PushAgent, one per app; a test delivers messages with deliverCustomMessage / clickNotification.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class PushAgent {

    private static final Map<Context, PushAgent> agents = new WeakHashMap<Context, PushAgent>();

    private final Context context;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        PushAgent agent = agents.get(app);
        if (agent == null) {
            agent = new PushAgent(app);
            agents.put(app, agent);
        }
        return agent;
    }

    /**
     * Registers the device; the callback gets the device token at once.
     */
    public void enable(IUmengRegisterCallback callback) {
        // The real agent calls back only after the push server registers the device, so code must
        // not count on knowing the token when enable returns; this stub already does.
        callback.onRegistered(getRegistrationId());
    }

    /**
     * The device token, made on first use and kept in the app's preferences.
     */
    public String getRegistrationId() {
        SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        return token;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /**
     * Counts an app start for the push statistics, which the stand-in does not keep.
     */
    public void onAppStart() {
    }

    /**
     * The stand-in shows no notices of its own, so there is none to clear.
     */
    public void clearLocalNotifications() {
    }

    /**
     * Test hook: a custom message with this custom text arrives from the push server.
     */
    public void deliverCustomMessage(String custom) {
        UMessage msg = new UMessage();
        msg.custom = custom;
        // Throws NullPointerException if setMessageHandler was never called.
        messageHandler.dealWithCustomMessage(context, msg);
    }

    /**
     * Test hook: the user clicks a pushed notice whose custom text is this.
     */
    public void clickNotification(String custom) {
        UMessage msg = new UMessage();
        msg.custom = custom;
        // Throws NullPointerException if setNotificationClickHandler was never called.
        clickHandler.openActivity(context, msg);
    }
}
