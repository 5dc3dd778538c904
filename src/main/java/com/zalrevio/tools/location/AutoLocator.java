/*
 * Finds the user's area in two stages. recordUsage takes the newest last-known fix of any enabled
 * provider, or else asks one non-passive provider for a single new fix. resolve then scans the
 * bundled city data on the shared thread pool for the area nearest that fix. Every path ends in
 * deliver, which posts to the main thread and drops the answer if markStopped or destroy ran in
 * between. The stopped flag and callback are shared between the main thread and the pool thread,
 * and a new recordUsage clears stopped.
 */
package com.zalrevio.tools.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalrevio.bean.DomesticCity;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.tools.FileUtils;
import com.zalrevio.tools.ThreadPoolUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Locates the device through the system LocationManager (the last fix of an enabled provider,
 * else one new fix) and answers with the nearest area of the bundled city data (citys.json,
 * whose areas carry "lat" and "lng").
 */
public class AutoLocator {

    private final Context context;
    private LocationCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a write from any thread is seen when deliver's posted runnable checks it.
     */
    private volatile boolean stopped;

    /**
     * Removes itself on the first fix, then resolves that fix the same way as a cached one.
     */
    private final LocationListener updateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            stopLocation();
            resolve(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AutoLocator(Activity activity, LocationCallback callback) {
        this.context = activity.getApplicationContext();
        this.callback = callback;
    }

    /** Starts one location request. */
    public void recordUsage() {
        stopped = false;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            String active = null;
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                // The newest fix wins by time, and the passive provider counts here. active ends
                // as the last non-passive enabled provider in list order.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    active = provider;
                }
            }
            // A cached fix is used however old it is, and no new request is made.
            if (best != null) {
                resolve(best);
            } else if (active != null) {
                manager.requestSingleUpdate(active, updateListener, Looper.getMainLooper());
            } else {
                deliver(null);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            deliver(null);
        }
    }

    /** Ends the running request. */
    public void stopLocation() {
        try {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updateListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /** Nothing is delivered any more, until the next request. */
    public void markStopped() {
        stopped = true;
        stopLocation();
    }

    public void destroy() {
        stopLocation();
        // Posts already queued by deliver then find no callback and return.
        callback = null;
    }

    private void resolve(final Location location) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                DomesticCity area = null;
                try {
                    // Any parse or database error leaves area null, so the callback gets
                    // onLocationFailed.
                    String areaId = findNearestAreaId(location.getLatitude(), location.getLongitude());
                    if (!TextUtils.isEmpty(areaId)) {
                        area = DomesticCityDbUtil.getCityByAreaId(context, areaId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (area != null) {
                    area.setLocation(true);
                }
                deliver(area);
            }
        });
    }

    /**
     * Expects citys.json as an object of provinces, each an object of cities, each an array of
     * areas with id, lat and lng. Areas lacking lat or lng are skipped, and null comes back if
     * none qualify.
     */
    private String findNearestAreaId(double lat, double lng) throws Exception {
        String content = FileUtils.readFile("citys.json", context);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        JSONObject root = new JSONObject(content.trim());
        double cosLat = Math.cos(Math.toRadians(lat));
        double bestDistance = Double.MAX_VALUE;
        String bestId = null;
        Iterator<String> provinces = root.keys();
        while (provinces.hasNext()) {
            JSONObject cities = root.getJSONObject(provinces.next());
            Iterator<String> cityNames = cities.keys();
            while (cityNames.hasNext()) {
                JSONArray areas = cities.getJSONArray(cityNames.next());
                for (int i = 0; i < areas.length(); i++) {
                    JSONObject area = areas.getJSONObject(i);
                    if (!area.has("lat") || !area.has("lng")) {
                        continue;
                    }
                    double dLat = area.getDouble("lat") - lat;
                    // Longitude degrees shrink with cos(latitude). At 60 degrees north cosLat is
                    // 0.5, so one degree of longitude counts like half a degree of latitude.
                    double dLng = (area.getDouble("lng") - lng) * cosLat;
                    // The squared distance is enough for comparing, because squaring keeps the
                    // order. The strict less-than keeps the first of equally near areas.
                    double distance = dLat * dLat + dLng * dLng;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        bestId = area.getString("id");
                    }
                }
            }
        }
        return bestId;
    }

    /** Tells the callback on the main thread: the area, or a failure for null. */
    private void deliver(final DomesticCity area) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocationCallback target = callback;
                // Checked when the post runs, not when it was made, so stopping after a lookup has
                // finished still drops its answer.
                if (stopped || target == null) {
                    return;
                }
                if (area != null) {
                    target.onLocationSuccess(area);
                } else {
                    target.onLocationFailed();
                }
            }
        });
    }
}
