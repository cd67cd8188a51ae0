/*
 * Application object that sets up xUtils, social login keys, Umeng analytics, feedback and push.
 * onCreate does not run initUmeng; a caller has to. initUmeng wires push so that a feedback
 * message marks an unread reply in user prefs and announces it on EventBus, and tapping a feedback
 * notification opens ConversationListActivity. Under the running-low memory level it clears the
 * xUtils image memory cache.
 */
package com.valvolor.ms.activity;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.valvolor.ms.activity.mymore.ConversationListActivity;
import com.valvolor.ms.auth.AuthConfig;
import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.e.BooleanIntPair;
import com.valvolor.ms.util.ILog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.push.FBMessage;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

public class MyApplication extends Application {

    public static MyApplication getInstance() {
        // x.app() returns the application registered by x.Ext.init in onCreate, so this cast is
        // only valid after that call has run.
        return (MyApplication) x.app();
    }

    public void initUmeng() {
        MobclickAgent.setDebugMode(ILog.IS_DEBUG);
        // Umeng 的意见反馈
        FeedbackPush.getInstance(this).init(ConversationListActivity.class, true);
        initPush();

        FeedbackAgent agent = new FeedbackAgent(this);
        agent.openFeedbackPush();
        agent.sync();
    }

    public void initPush() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        // The registration callback only logs the token, and only in debug builds.
        pushAgent.enable(new IUmengRegisterCallback() {

            @Override
            public void onRegistered(String registrationId) {
                if (ILog.IS_DEBUG)
                    ILog.e("device_token", registrationId);
            }
        });

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posts the work to the main thread, whatever thread the push library delivered
                // the message on.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // 1.umeng 友盟的数据统计
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        // 2.Umeng 的意见反馈
                        boolean isFBUmengMessage = FeedbackPush.getInstance(context).dealFBMessage(new FBMessage(msg.custom));
                        // 3.记录有新的反馈消息并通知
                        if (isFBUmengMessage) {
                            SharedPreferences prefs = MyDB.getUserPrefs(context);
                            SharedPreferences.Editor edit = prefs.edit();
                            // fb_msg stays true in user prefs until another screen clears it, so
                            // the unread mark survives a restart, while the EventBus post reaches
                            // screens that are already open.
                            edit.putBoolean("fb_msg", true);
                            edit.apply();
                            EventBus.getDefault().post(new BooleanIntPair(true, 1));
                        }
                    }
                });
            }
        };
        // Read once during setup. The onRegistered callback above only logs and does not update
        // MyDB.deviceToken.
        MyDB.deviceToken = pushAgent.getRegistrationId();// 获取devicetoken
        pushAgent.setMessageHandler(messageHandler);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void openActivity(Context context, UMessage msg) {
                // 1.友盟的反馈
                boolean isFBUmengMessage = FeedbackPush.getInstance(context).dealFBMessage(new FBMessage(msg.custom));
                // 2.当前的反馈
                if (isFBUmengMessage) {
                    Intent intent = new Intent(context, ConversationListActivity.class);
                    // The activity is started from the application context rather than from an
                    // activity, so Android requires NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A notification that is not a feedback message opens nothing here.
                    MyApplication.this.startActivity(intent);
                }
            }
        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: getInstance and every x.view() or x.image() call depend on this
        // registration.
        x.Ext.init(this);
        x.Ext.setDebug(ILog.IS_DEBUG); // 输出debug日志
        // 微信
        AuthConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // 新浪
        AuthConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "");
        // qq
        AuthConfig.setQQ("YOUR_QQ_APP_ID", "");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level){
            // Only the running-low level clears the in-memory image cache; every other trim level
            // falls to the default and does nothing.
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                x.image().clearMemCache();
                break;
            default:
                break;
        }
    }
}
