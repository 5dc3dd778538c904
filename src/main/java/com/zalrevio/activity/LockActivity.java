/*
 * Shows a full-screen alarm page over the lock screen for the clock whose id arrives in the
 * "clock_id" extra: it displays the time, date, city and today's weather, and plays the clock's
 * ringtone or vibrates. Setup runs in onCreate. initTime must run before initWeather, because it
 * sets the calendar and mArea fields that initWeather reads. The alarm ends in one of two ways:
 * sliding the unlock button dismisses it, while the snooze button, screen-off, leaving the page,
 * or a two-minute time-out reschedules it through ClockManager. The shared isStop flag keeps these
 * paths from firing twice.
 */
package com.zalrevio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevio.R;
import com.zalrevio.bean.AlarmClock;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.ClockManager;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.AlarmClockDbUtil;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.TownUtil;
import com.zalrevio.data.WeatherDataUtil;
import com.zalrevio.services.ClockService;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.tools.ThreadPoolUtil;
import com.zalrevio.view.UnlockButton;
import com.zalrevio.voice.VoiceBroadcaster;
import com.zalrevio.voice.VoicePlayer2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class LockActivity extends Activity {

	/**
	 * Area for cityId, set only in initTime; the mArea local in onCreate is a separate variable
	 * and does not fill this field.
	 */
	BaseArea mArea;
	UnlockButton unlockBt = null;
	View hourV1 = null;
	View hourV2 = null;
	View minuteV1 = null;
	View minuteV2 = null;
	TextView timeAddrText = null;

	PreferenceHelper sp = null;
	RelativeLayout weatherLayout = null;
	Calendar calendar = null;
	View weaIconView = null;
	TextView tempText = null;
	TextView weaText = null;

	OnButtonClick onClickListener = null;
	Button fiveMiniuteLaterBt = null;

	AlarmClock clock = null;

	HashMap<String, String> ringTone = null;
	/**
	 * Position of the clock's ringtone in listRingtone, or -1 when no title matches, which sends
	 * playback to the fallback path.
	 */
	int index = -1;
	/**
	 * Stays empty when there is no default city, so initTime resolves no area and the weather
	 * block is hidden.
	 */
	String cityId = "";
	Vibrator vibrator = null;
	VoicePlayer2 player = null;
	ArrayList<HashMap<String, String>> listRingtone = null;
	RelativeLayout backgroundLayout = null;
	ClockBroadReceiverXiaomi receiver = null;
	/**
	 * Set by every path that ends the alarm; it blocks a second snooze and stops the ringtone from
	 * starting after the page is already closing.
	 */
	boolean isStop = false;
	boolean isUnlock = false;
	TextView overLueText = null;
	/**
	 * Set when neither of the first two forecast days is today, so the forecast is out of date and
	 * the overdue text is shown instead.
	 */
	boolean isOverLue = false;
	LinearLayout weaL = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the page appear and light the screen above the keyguard while the alarm
        // rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        		| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 
        setContentView(R.layout.lock_screen_layout);
        sp = PreferenceHelper.getInstance(getApplicationContext());
        // Reset to false in both onDestroy and onSaveInstanceState.
        WeatherCommon.getInstance().setSameDay(true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        Intent intent = getIntent();
        // Without an intent or extras the page closes at once; no receiver or time-out is
        // registered, which is why onDestroy checks receiver for null.
        if (intent == null) {
        	finish();
        } else {
        	Bundle bundle = intent.getExtras();
        	if (bundle == null) {
        		finish();
        	} else {
        		clock = AlarmClockDbUtil.queryAlarmClock(this, bundle.getInt("clock_id"));
		            player = new VoicePlayer2(null);
		            player.setLooping(true);
		            listRingtone = new ArrayList<HashMap<String,String>>();
		            BaseArea mArea = MenuItemCityUtil.getDefaultCity(this);
		    		if (mArea != null) {
		    			cityId = mArea.getAreaId();
		    		} 

		    		hourV1 = (View) findViewById(R.id.clock_screen_hour);
		    		hourV2 = (View) findViewById(R.id.clock_screen_hour2);
		    		minuteV2 = (View) findViewById(R.id.clock_screen_minute2);
		    		minuteV1 = (View) findViewById(R.id.clock_screen_minute);
		    		timeAddrText = (TextView) findViewById(R.id.clock_time_address_text);
		    		weatherLayout = (RelativeLayout) findViewById(R.id.clock_weather_temp_wea_layout);
		    		weaIconView = (View) findViewById(R.id.clock_weather_img);
		    		tempText = (TextView) findViewById(R.id.clock_weather_temp);
		    		weaText = (TextView) findViewById(R.id.clock_screen_weather);
		    		fiveMiniuteLaterBt = (Button) findViewById(R.id.clock_five_later_ring_bt);
		    		backgroundLayout = (RelativeLayout) findViewById(R.id.lock_screen_bg_layout);
		    		overLueText = (TextView) findViewById(R.id.overdue_text);
		    		weaL = (LinearLayout) findViewById(R.id.clock_weather_wea_Layout);

		    		onClickListener = new OnButtonClick();
		    		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		            // Vibrates only when the ring stream is muted. The pattern waits 1000 ms,
		            // vibrates 800, waits 80, vibrates 1000, and repeat index 0 loops it from the
		            // start until cancel is called.
		            if (am.getStreamVolume(AudioManager.STREAM_RING) == 0) {
		                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		                vibrator.vibrate(new long[]{1000, 800, 80, 1000}, 0);
		            } 
		            fiveMiniuteLaterBt.setBackgroundResource(R.drawable.ten_miniute_later_button_selector);
		            initTime();
		            initWeather();
		            unlockBt = (UnlockButton) findViewById(R.id.unlock_bt);
		            RelativeLayout.LayoutParams unlockBtLp = (RelativeLayout.LayoutParams) unlockBt.getLayoutParams();
		            // Places the unlock button a fraction of the screen height above the bottom,
		            // chosen by a device check: on a 1920 px tall screen that is 160 px for the
		            // special device and 320 px otherwise.
		            if (SystemUtils.isCoolpad5210A()) {
		            	unlockBtLp.bottomMargin = getDisplaySize().heightPixels / 12;
		            } else {
		            	unlockBtLp.bottomMargin = getDisplaySize().heightPixels / 6;
		            }
		            unlockBt.setOnFinishListener(new UnlockButton.OnFinish() {
						
						@Override
						public void finishActivity() {
							if (vibrator != null) {
								vibrator.cancel();
							}
							mHandler.removeMessages(MSG_DEAL_TIME_OUT);
							stopRingTone();
							isUnlock = true;
							com.zalrevio.tools.UnlockState.getInstance(LockActivity.this).markUnlocked();
							LockActivity.this.isStop = true;
		            		finish();
		            		// Cancels the pending snooze, which is registered under the clock id
		            		// plus 1000 (clock 7 uses 1007), and clears its stored
		            		// five-minute-later record.
		            		ClockManager.cancelAlarm(clock.getId() + 1000, LockActivity.this);
		            		AlarmClockDbUtil.clearFiveMinuteLater(LockActivity.this, clock.getId());
		                	Intent intent = new Intent(LockActivity.this, ClockService.class);
		            		stopService(intent);
		            		// A one-off clock is turned off only when it does not repeat weekly
		            		// and every repeat day has already rung. That is the case when every
		            		// digit of getRepeat is in getAfterIds ('0' is no weekday and keeps the
		            		// class valid). The list screen is told to refresh so the disabled
		            		// state shows.
		            		if (!"yes".equals(clock.isRingEveryWeek()) && clock.getRepeat().replaceAll("[0" + clock.getAfterIds() + "]", "").length() == 0) {
		            			AlarmClockDbUtil.disableAlarm(LockActivity.this, clock.getId());
		            			AlarmClockDbUtil.clearAfterIds(LockActivity.this, clock);
	                			Intent intent1 = new Intent("refresh_list_screen");
	                			sendBroadcast(intent1);
		                	}
		            		finish();
		            		com.umeng.analytics.MobclickAgent.onEvent(LockActivity.this, "clock_unlock");
						}
					});
		            fiveMiniuteLaterBt.setOnClickListener(onClickListener);
		            // Loading the ringtone list runs on a pool thread; playback itself is posted
		            // back to mHandler.
		            ThreadPoolUtil.execute(new RingRunnable());
		            receiver = new ClockBroadReceiverXiaomi();
		            IntentFilter filter = new IntentFilter();
		            filter.addAction(Intent.ACTION_TIME_TICK);
		            filter.addAction(Intent.ACTION_SCREEN_OFF);
		            registerReceiver(receiver, filter);
		            // 2*60*1000 = 120000 ms. If the alarm is not handled within two minutes, the
		            // handler snoozes it.
		            mHandler.sendEmptyMessageDelayed(MSG_DEAL_TIME_OUT, 2*60*1000);
		        }
        	}
        }
    
    /**
     * Splits the current hour and minute into two digits each and shows each one as a drawable
     * named clock_<digit>; for example, 9:05 gives clock_0, clock_9, clock_0 and clock_5. It also
     * runs on every minute tick from the receiver.
     */
    public void initTime() {
        calendar = Calendar.getInstance();
        String hour = calendar.get(Calendar.HOUR_OF_DAY)+"";
        String minute = calendar.get(Calendar.MINUTE)+"";
        String hour1 = "";
        String hour2 = "";
        String minute1 = "";
        String minute2 = "";
        if (hour.length() <= 1) {
        	hour1 = "0";
        	hour2 = hour;
        } else {
        	hour1 = hour.charAt(0) + "";
        	hour2 = hour.charAt(1) + "";
        }
        if (minute.length() <= 1) {
        	minute1 = "0";
        	minute2 = minute;
        } else {
        	minute1 = minute.charAt(0) + "";
        	minute2 = minute.charAt(1) + "";
        }
		int id2 = WeatherCommon.getInstance().getDrawableId("clock_" + hour1, this);
		hourV1.setBackgroundResource(id2);
		int id3 = WeatherCommon.getInstance().getDrawableId("clock_" + hour2, this);
		hourV2.setBackgroundResource(id3);
		int id4 = WeatherCommon.getInstance().getDrawableId("clock_" + minute1, this);
		minuteV1.setBackgroundResource(id4);
		int id5 = WeatherCommon.getInstance().getDrawableId("clock_" + minute2, this);
		minuteV2.setBackgroundResource(id5);

		String month = (calendar.get(Calendar.MONTH) + 1) + "";
		String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
		String week = WeatherCommon.getInstance().getWeekdayString();

		String areaName = "";
		// Ids starting with "t_" are looked up as towns, and all other ids as domestic cities.
		if (!TextUtils.isEmpty(cityId)) {
			if (cityId.startsWith("t_")) {
				mArea = TownUtil.getTownById(LockActivity.this, cityId);
			} else {
				mArea = DomesticCityDbUtil.getCityByAreaId(LockActivity.this, cityId);
			}
		} 
		if (mArea != null) {
			areaName = mArea.getAreaName();
		}
		// Builds the month, day, weekday and city line with both numbers zero-padded, for example
		// "03月07日 星期二 " followed by the city name.
		String result = dealDate(month) + "月" + dealDate(day) + "日" + " " + "星期"
				+ getWeek(week) + " " + areaName;
		timeAddrText.setText(result);
	}
    
	/**
	 * Needs calendar and mArea from initTime. Any missing or unparsable data hides the whole
	 * weather block and leaves the background unchanged.
	 */
	private void initWeather() {
    	// 初始化天气情况
		String cityString = WeatherDataUtil.getWeatherData(this, cityId);
		if (cityString == null || "".equals(cityString.trim())
				|| "null".equals(cityString) || mArea == null) {
			weatherLayout.setVisibility(View.INVISIBLE);
		} else {
			AreaWeatherInfo areaWeatherInfo = WeatherCommon.getInstance().parseAreaWeather(cityString, mArea.getAreaId());
			if (areaWeatherInfo == null) {
				weatherLayout.setVisibility(View.INVISIBLE);
				return;
			}
			ArrayList<OneDayWeather> days = areaWeatherInfo.getDays7();
			if (days == null) {
				weatherLayout.setVisibility(View.INVISIBLE);
				return;
			}
			OneDayWeather currentWeather = null;
			int i=0;
			// Only the first two forecast days are checked against today's date. getTime holds
			// seconds, so appending "000" turns it into milliseconds, e.g. "1700000000" becomes
			// 1700000000000.
			for (i = 0; i < 2; i++) {
				Calendar calendar1 = Calendar.getInstance();
				long now = Long.parseLong(days.get(i).getTime() + "000");
				calendar1.setTimeInMillis(now);
				if (calendar1.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
						&& (calendar1.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
						&& (calendar1.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH))) {
					currentWeather = days.get(i);
					break;
				}
			}
			// The loop leaves i at 2 only when neither day matched. An index 0 or 1 match breaks
			// early, and isOverLue stays false.
			if (i >= 2) {
				isOverLue = true;
			}
			if (currentWeather == null || isOverLue) {
				weaL.setVisibility(View.INVISIBLE);
				overLueText.setVisibility(View.VISIBLE);
				return;
			}
    		int now = calendar.get(Calendar.HOUR_OF_DAY);
    		// Hours 6 to 17 count as day and use the day icon with the a_ prefix. At night, the
    		// listed codes use a b_ icon and all other codes fall back to a_. An id of 0 means no
    		// drawable was found, so the icon is left unchanged.
    		if (now < 18 && now >= 6) {
    			String weatherImage = currentWeather.getDayImg();
    			if (weatherImage != null && !"".equals(weatherImage)) {
    				int id = WeatherCommon.getInstance().getDrawableId("a_"+weatherImage, this);
    				if (id != 0) {
    					weaIconView.setBackgroundResource(id);
    				}
    			}
    		} else {
    			String weatherImage = currentWeather.getNightImg();
    			if (weatherImage != null && !"".equals(weatherImage)) {
    				if (weatherImage.equals("28") || weatherImage.equals("32") || weatherImage.equals("39")
    						|| weatherImage.equals("41") || weatherImage.equals("65") || weatherImage.equals("20")) {
    					int id = WeatherCommon.getInstance().getDrawableId("b_"+weatherImage, this);
        				if (id != 0) {
        					weaIconView.setBackgroundResource(id);
        				}
    				} else {
    					int id = WeatherCommon.getInstance().getDrawableId("a_"+weatherImage, this);
        				if (id != 0) {
        					weaIconView.setBackgroundResource(id);
        				}
    				}
    			}
    		}
    		String temp = currentWeather.getWholeTemp();
    		// Replaces the full-width tilde in the range with an ASCII one and appends the degree
    		// sign.
    		tempText.setText(temp.replace("～", "~")+"℃");
    		String wea = currentWeather.getWholeWea();
    		if (wea != null) {
    			// Weather text longer than five characters is replaced by the shorter day or night
    			// form for the current hour.
    			if (wea.length() > 5) {
	    			int now1 = calendar.get(Calendar.HOUR_OF_DAY);
	        		if (now1 < 18 && now1 >= 6) {
	        			weaText.setText(currentWeather.getDayWeaShort());
	        		} else {
	        			weaText.setText(currentWeather.getNightWeaShort());
	        		}
    			} else {
    				weaText.setText(wea);
    			}
    		}
    		setWeatherBackground(currentWeather);
		}
	}

    /**
     * Pads a one-digit value with a leading zero: "7" becomes "07", while "12" is unchanged.
     */
    private String dealDate(String date) {
		if (date.length() == 1) {
			return "0" + date;
		}
		return date;
	}
	
	/**
	 * Maps weekday "1" to "7" onto Chinese numerals, with "7" mapping to 日. Any other input keeps
	 * the default 一.
	 */
	private String getWeek(String week) {
		String ret = "一";
		if (week.equals("1")) {
			ret = "一";
		} else if (week.equals("2")) {
			ret = "二";
		} else if (week.equals("3")) {
			ret = "三";
		} else if (week.equals("4")) {
			ret = "四";
		} else if (week.equals("5")) {
			ret = "五";
		} else if (week.equals("6")) {
			ret = "六";
		} else if (week.equals("7")) {
			ret = "日";
		}
		return ret;
	}

	/**
	 * Stops and releases the looping player and also force-stops VoiceBroadcaster, because
	 * playback may come from either one. Exceptions are swallowed so that the paths that end the
	 * alarm always go on to finish.
	 */
	final void stopRingTone() {
		try {
			if (player != null) {
				player.stop();
				player.release();
			}
			VoiceBroadcaster.getInstance(this).forceStop();
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the alarm cannot be dismissed without the unlock slide or the
		// snooze button.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Stops vibration, the clock service and the sound, then schedules the snooze. finish runs
	 * even if any of those steps throws.
	 */
	private void ringFiveMinuteLater() {
		try {
			if (vibrator != null) {
    			vibrator.cancel();
    		}
			stopService(new Intent(this, ClockService.class));
			stopRingTone();
			ClockManager.startAlarmFiveMinuteLater(clock, this);
			Log.d("alarmdev-lockscreen", "onStop()五分钟后再响"+clock.getId());
		} catch (Exception e) {
		}
		finish();
	}
	
	public DisplayMetrics getDisplaySize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = getWindowManager();
        manager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }
    
    /**
     * Picks the page background from today's icon code. Codes not listed leave the layout
     * background unchanged. Day or night is decided from a fresh Calendar, but the last branches
     * use the calendar field from the most recent initTime.
     */
    private void setWeatherBackground(OneDayWeather weather) {
		Calendar cal = Calendar.getInstance();
		String todayImg = null;
		if (cal.get(Calendar.HOUR_OF_DAY) < 18 && cal.get(Calendar.HOUR_OF_DAY) >= 6) {
			todayImg = weather.getDayImg();
		} else {
			todayImg = weather.getNightImg();
		}
		if (todayImg != null) {
			if (todayImg.equals("65") || todayImg.equals("62") || todayImg.equals("63") || todayImg.equals("19")
					|| todayImg.equals("20")) {
				backgroundLayout.setBackgroundResource(R.drawable.bg_wumai);
			} else if (todayImg.equals("10") || todayImg.equals("41") || todayImg.equals("13")
					|| todayImg.equals("16") || todayImg.equals("14") || todayImg.equals("42")) {
				backgroundLayout.setBackgroundResource(R.drawable.bg_xue);
			} else if (todayImg.equals("39") || todayImg.equals("37") || todayImg.equals("11")
					|| todayImg.equals("64") || todayImg.equals("12") || todayImg.equals("40")
					|| todayImg.equals("60") || todayImg.equals("61")) {
				backgroundLayout.setBackgroundResource(R.drawable.bg_yu);
			} else if (todayImg.equals("32") ) {
				if (calendar.get(Calendar.HOUR_OF_DAY) < 18 && calendar.get(Calendar.HOUR_OF_DAY) >= 6) {
					backgroundLayout.setBackgroundResource(R.drawable.bg_qing);
				} else {
					backgroundLayout.setBackgroundResource(R.drawable.bg_ye);
				}
			} else if (todayImg.equals("28") || todayImg.equals("26")) {
				if (calendar.get(Calendar.HOUR_OF_DAY) < 18 && calendar.get(Calendar.HOUR_OF_DAY) >= 6) {
					backgroundLayout.setBackgroundResource(R.drawable.bg_duoyun);
				} else {
					backgroundLayout.setBackgroundResource(R.drawable.bg_ye);
				}
			}
		}
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Stops the pending time-out so it cannot snooze a page that has already closed.
    	mHandler.removeMessages(MSG_DEAL_TIME_OUT);
    	if (receiver != null) {
    		unregisterReceiver(receiver);
    	}
    	WeatherCommon.getInstance().setSameDay(false);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Leaving the page, for example through home, counts as a snooze unless the alarm was
    	// already stopped or unlocked.
    	if (!isStop) {
    		isStop = true;
    		if (!isUnlock) {
	    		ringFiveMinuteLater();
				// The toast says ten or five minutes depending on a device check in SystemUtils.
				Toast.makeText(LockActivity.this, SystemUtils.isMiui(LockActivity.this) ? "10分钟后再响" : "5分钟后再响", 0).show();
    		}
    	}
    	WeatherCommon.getInstance().setSameDay(false);
    }
    
    
	/**
	 * Matches the clock's ring title against the loaded ringtone list. It then posts playback to
	 * the main thread and skips it if isStop was set in the meantime.
	 */
	class RingRunnable implements Runnable {

		@Override
		public void run() {
			try {
				listRingtone = WeatherCommon.getInstance().loadRingtoneList(LockActivity.this);
				for (int i = 0; i < listRingtone.size(); i++) {
					if (listRingtone.get(i).get("ringTitle").equals(clock.getRing())) {
						index = i;
						break;
					}
				}
				if (index != -1) {
					ringTone = listRingtone.get(index);
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (isStop) {
							return;
						}
						try {
							if (index == -1) {
								// With no matching title, VoiceBroadcaster is tried first. A
								// negative result falls back to the first ringtone in the list.
								if (VoiceBroadcaster.getInstance(LockActivity.this).playVoiceWithCheck(null, true) < 0) {
									player.playFile(listRingtone.get(0).get("ringPath"));
								}
							} else{
								player.playFile(ringTone.get("ringPath"));
							}
						} catch(Exception e) {
						}
					}
				});
			} catch(Exception e) {
				
			}
		}
	}
	
	/**
	 * Redraws the time on each minute tick. The first screen-off while the alarm is active snoozes
	 * it.
	 */
	class ClockBroadReceiverXiaomi extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
	            initTime();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.i("alarmdev-xiaomibr", "receive ACTION_SCREEN_OFF isStop="+isStop+", isUnlock="+isUnlock);
				if (clock != null && !isStop) {
					isStop = true;
					ringFiveMinuteLater();
				}
			} 
		}
	}
	
	/**
	 * Cancels vibration and stops ClockService on any click. Only the snooze button also stops the
	 * sound, schedules the snooze, closes the page and shows the toast.
	 */
	class OnButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (vibrator != null) {
				vibrator.cancel();
			}
			if (v == fiveMiniuteLaterBt) {
				com.umeng.analytics.MobclickAgent.onEvent(LockActivity.this, "clock_delay");
				stopRingTone();
				ClockManager.startAlarmFiveMinuteLater(clock, LockActivity.this);
				isStop = true;
				finish();
				Toast.makeText(LockActivity.this, SystemUtils.isMiui(LockActivity.this) ? "10分钟后再响" : "5分钟后再响", 0).show();
			} 
			Intent intent = new Intent(LockActivity.this, ClockService.class);
			stopService(intent);
		}
	}
	
	private final int MSG_DEAL_TIME_OUT = 1002;
	/**
	 * Created during field initialisation on the main thread, so messages and the posted playback
	 * run on the UI thread. The time-out snoozes the clock and tears down sound and vibration the
	 * same way ringFiveMinuteLater does.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DEAL_TIME_OUT:
				Log.i("alarmdev-LockActivity", "MSG_DEAL_TIME_OUT");
				ClockManager.startAlarmFiveMinuteLater(clock, LockActivity.this);
				Intent intent = new Intent(LockActivity.this, ClockService.class);
				stopService(intent);
				stopRingTone();
				if (vibrator != null) {
					vibrator.cancel();
				}
				isStop = true;
				finish();
				break;
			default:
				break;
			}
		}
		
	};
}
