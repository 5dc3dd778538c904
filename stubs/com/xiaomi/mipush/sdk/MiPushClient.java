// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): the client calls. It keeps the
// subscribed topics per application context in memory (a null topic or alias is ignored), and reports each command's
// result to the app's PushMessageReceiver by an ACTION_COMMAND_RESULT broadcast within the app,
// as the push service would.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    /** Spelled as the app's receiver checks it. */
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";

    private static final Map<Context, Set<String>> topics = new WeakHashMap<>();

    public static void registerPush(Context context, String appId, String appKey) {
        report(context, COMMAND_REGISTER, appId);
    }

    public static void subscribe(Context context, String topic, String category) {
        if (topic == null) {
            return;
        }
        synchronized (topics) {
            topicsOf(context).add(topic);
        }
        report(context, COMMAND_SUBSCRIBE_TOPIC, topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        synchronized (topics) {
            topicsOf(context).remove(topic);
        }
        report(context, COMMAND_UNSUBSCRIBE_TOPIC, topic);
    }

    public static List<String> getAllTopic(Context context) {
        synchronized (topics) {
            return new ArrayList<>(topicsOf(context));
        }
    }

    public static void unsetAlias(Context context, String alias, String category) {
        if (alias == null) {
            return;
        }
        report(context, COMMAND_UNSET_ALIAS, alias);
    }

    /** Clears the notifications the push client has shown; this stand-in shows none. */
    public static void clearNotification(Context context) {
    }

    private static Set<String> topicsOf(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Set<String> set = topics.get(app);
        if (set == null) {
            set = new LinkedHashSet<>();
            topics.put(app, set);
        }
        return set;
    }

    private static void report(Context context, String command, String argument) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_COMMAND_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, command);
        intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS,
                new ArrayList<>(Arrays.asList(argument)));
        intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L);
        context.sendBroadcast(intent);
    }
}
