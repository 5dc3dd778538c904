package com.zalrevio.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.pelvivia.log.TjLog;
import com.pelvivia.util.PreferencesHolder;
import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.UserHelperActivity;
import com.zalrevio.settings.SettingsPagesTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Issue 22: events, sessions and crashes reach the statistics server (the stub), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        AppHost.freshProcess();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void countedTapAndSessionReachTheServer() {
        Activity main = SettingsPagesTest.settingsTab();
        main.findViewById(R.id.product_help_layout).performClick();
        Activity help = AppHost.runUntil(main, x -> x instanceof UserHelperActivity, 3000);
        help.onBackPressed();
        AppHost.runUntil(help, x -> sent("使用帮助_设置") != null, 10000);
        JSONObject log = sent("使用帮助_设置");
        assertTrue(String.valueOf(server.stats), log != null && log.getJSONArray("session").size() > 0);
        assertEquals("weather", log.getJSONObject("header").getString("project"));
    }

    private JSONObject sent(String event) {
        for (JSONObject post : server.stats.toArray(new JSONObject[0])) {
            if ("log".equals(post.get("action")) && post.getJSONArray("event").toString().contains(event)) {
                return post;
            }
        }
        return null;
    }

    @Test
    public void crashIsStoredReportedAndSentNext() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        for (int i = 0; i < 50 && server.crashes.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(server.crashes.get(0).getString("content").contains("IllegalStateException: boom"));
        assertEquals(1, PreferencesHolder.getNamedPreferences(app, "tj2345_error").getAll().size());
        TjLog.sendData(app, "log");
        assertTrue(server.stats.get(server.stats.size() - 1).getJSONArray("error").toString().contains("boom"));
        assertTrue(PreferencesHolder.getNamedPreferences(app, "tj2345_error").getAll().isEmpty());
    }
}
