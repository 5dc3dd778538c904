/*
 * Hosts SettingFragment as the whole content of a bare FragmentActivity.
 */
package com.zalrevio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalrevio.mainpage.SettingFragment;

/**
 * "更多设置" from the left menu: the settings page on a screen of its own. SettingFragment copes
 * with a host that is neither main activity.
 */
public class WeatherSettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after a recreation the fragment manager restores the
        // existing fragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingFragment()).commit();
        }
    }
}
