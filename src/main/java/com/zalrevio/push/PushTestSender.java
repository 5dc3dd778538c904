/*
 * Simulates a weather push on the device by building a sample message for the user's area and
 * passing it straight to MIPUSHReceiver.createNotification. This exercises the notification
 * display without a server message. The push type is picked at random from PUSH_TYPES, and
 * messageId is null.
 */
package com.zalrevio.push;

import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.tools.LogUtil;

import java.util.Random;

import org.json.JSONStringer;

/**
 * 在手机端模拟一条天气推送，用于测试推送展示样式
 */
public class PushTestSender {

    public static void sendTestPush(Context context) {
        // A value from 20001 to 20016 that is only logged.
        int id = new Random().nextInt(16) + 20001;//随机推送 展示效果

        String areaId = WeatherNotifier.resolveAreaId(context);

        if (TextUtils.isEmpty(areaId)) return;
        // parseInt is outside the try, so a non-numeric area id throws NumberFormatException to
        // the caller.
        int areaid = Integer.parseInt(areaId);
        LogUtil.v("PushDev", "areaid = " + areaid);
        // 0, 1 or 2, used as the index into PUSH_TYPES.
        int random = new Random().nextInt(3);
        try {
            JSONStringer jSONStringer = new JSONStringer();
            JSONStringer nextStringer = jSONStringer.object();
            nextStringer.key("msg_content").value("大埔区今天降温7度，注意防寒保暖！");
            nextStringer.key("push_type").value(PUSH_TYPES[random]);
            // Nested extras object with the fields createNotification reads. Type "weather_push"
            // is the only value it accepts.
            nextStringer.key("extras").object();
            nextStringer.key("weather_icon").value("a_32");
            nextStringer.key("areaid").value(areaid);
            nextStringer.key("weather").value("多云转晴");
            nextStringer.key("temp_range").value("2～16℃");
            nextStringer.key("type").value("weather_push");
            nextStringer.endObject();
            nextStringer.endObject();
            String jSONString = jSONStringer.toString();

            LogUtil.v("PushDev", "id = " + id + " ; push_type = " + PUSH_TYPES[random]);

            MIPUSHReceiver mMIPUSHReceiver = new MIPUSHReceiver();
            mMIPUSHReceiver.createNotification(context, jSONString, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Index 1, "aqi", is the type that PushJumpService counts separately on dismissal.
     */
    public static final String[] PUSH_TYPES = new String[] {"weather", "aqi", "alert"};
}
