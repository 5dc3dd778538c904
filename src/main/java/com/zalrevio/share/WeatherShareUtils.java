/*
 * Turns weather data into shareable content and hands it to the system chooser or to OnekeyShare.
 * captureViewToFile renders a view to a PNG, optionally with a banner overlay, and buildShareText
 * assembles a Chinese share sentence from AreaWeatherInfo according to a mode constant.
 * shareByIntent and shareByPlatform then send that image path or text. getStorageDir picks
 * app-private storage when external storage is not mounted or not writable; share images, weather
 * icons and the logo are cached under directories it returns. The text helpers all append to one
 * StringBuilder in a fixed order, and several of them return an optional advice phrase that
 * buildShareText places after the day's details.
 */
package com.zalrevio.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.zalrevio.R;
import com.zalrevio.bean.Aqi;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.LiveZhiShu;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.bean.Waring;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.StoragePathHelper;
import com.zalrevio.tools.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

public class WeatherShareUtils {
    /**
     * Mode values pick which sections buildShareText writes. Both of its switches put default on
     * the MODE_ZERO case, so MODE_FIVE, MODE_SIX and any unlisted value produce MODE_ZERO text,
     * while area.getShareAddress still receives the raw mode.
     */
    public static final int MODE_ZERO = 0;//默认
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;//排行榜
    public static final int MODE_THREE = 3;//预警
    public static final int MODE_FOUR = 4;//重点指数
    public static final int MODE_FIVE = 5;
    public static final int MODE_SIX = 6;
    public static final int MODE_SEVEN = 7;//空气排行榜

    /**
     * @param content 相片的本地路径
     * @param body    短信正文
     */
    public static void shareByIntent(Context context, String content, String body) {
        // One ACTION_SEND intent can carry both an image stream and an SMS body. When content is
        // empty, no MIME type is set. Any exception, such as a failure from startActivity, is
        // printed and swallowed, so callers get no failure signal.
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(content)) {
                i.setType("image/png");
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(content)));
            }
            if (!TextUtils.isEmpty(body)) {
                i.putExtra("sms_body", body);
            }

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooser = Intent.createChooser(i, "分享到").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * platform must not be null because equals is called on it. "Copy" only copies the trimmed
     * platformName to the clipboard, so platformName must then be non-null. Any other value opens
     * OnekeyShare for that platform: an empty platformName shares imagePath alone, and otherwise a
     * text share is sent with a title, link and image.
     */
    public static void shareByPlatform(Context context, String imagePath, String platformName, String siteUrl,String logoPath, String platform) {
        //复制功能
        if (platform.equals("Copy")) {
            ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cbm.setText(platformName.trim());
            Toast.makeText(context, "文字信息已复制", Toast.LENGTH_SHORT).show();
        } else {
            final OnekeyShare oks = new OnekeyShare();
            oks.setSilent(false);
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            // 令编辑页面显示为Dialog模式
            oks.setDialogMode();
            oks.disableSSOWhenAuthorize();
            // An empty siteUrl is replaced by a default, so setSiteUrl, setTitleUrl and setUrl
            // below always receive a non-empty value.
            if (TextUtils.isEmpty(siteUrl)) {
                siteUrl = "http://weather.example";
            }

            oks.setSite("晴雨助手");
            oks.setSiteUrl(siteUrl);

            oks.setVenueName("晴雨助手");
            oks.setVenueDescription("晴雨助手");

            if (TextUtils.isEmpty(platformName)) {
                oks.setImagePath(imagePath);//分享图片
            } else {
                oks.setTitle("晴雨助手");
                oks.setTitleUrl(siteUrl);
                oks.setText(platformName);
                oks.setUrl(siteUrl);
                // A text share still needs an image. logoPath is used when given; otherwise
                // getLogoPath writes the app icon to storage and returns that file's path.
                if (!TextUtils.isEmpty(logoPath)) {
                    oks.setImagePath(logoPath);//分享图片
                } else {
                    oks.setImagePath(getLogoPath(context));//分享图片
                }
            }

            // The extra copy button is only added when there is text to copy; the listener
            // receives the same text that was set with setText.
            if (!TextUtils.isEmpty(platformName)) {
                oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.ssdk_oks_classic_copy),
                        "复制文本", new CopyTextClickListener(context, platformName));
            }

            //自定义分享内容
            oks.setShareContentCustomizeCallback(new ShareParamsCustomizer(platformName, imagePath));
            //分享回调
            oks.setCallback(new ShareActionLogger());

            oks.setPlatform(platform);
            oks.show(context);
        }
    }

    /**
     * Returns the absolute path of the saved PNG, or null when context or view is null or when any
     * step fails. If addWatermark fails it returns null, saveBitmap then returns null, and so does
     * this method.
     */
    public static String captureViewToFile(Context context, View view, boolean hasMark) {
        if (context == null || view == null) return null;
        Bitmap bmpWatermark = null, bmp = null;
        File file = null;
        try {
            bmp = BitmapLoader.getViewBitmap(view);
            if (hasMark) {
                bmpWatermark = addWatermark(context, bmp);
            } else {
                bmpWatermark = bmp;
            }
            file = saveBitmap(context, bmpWatermark, getStorageDir(context,"mediaFiles"));
            // bmp is recycled separately only when watermarking produced a new bitmap. Without
            // this check, the hasMark=false case would recycle the same object twice.
            if (null != bmp && bmp != bmpWatermark) {
                bmp.recycle();
            }
            if (null != bmpWatermark) {
                bmpWatermark.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (file != null ? file.getAbsolutePath() : null);
    }

    /**
     * Draws bmp onto a new ARGB_8888 bitmap of the same size and overlays a resource banner at its
     * bottom, scaled to bmp's width with its aspect ratio kept. Example: bmp 1080x1920 and banner
     * 720x200 give scale 1.5, hr = 1080*200/720 = 300, and the banner is drawn at y = 1620.
     * Returns null on failure. The caller owns both the returned bitmap and bmp; only the banner
     * bitmaps are recycled here.
     */
    private static Bitmap addWatermark(Context context, Bitmap bmp) {
        if (context == null || bmp == null) {
            return null;
        }
        Bitmap watermark = null;
        Bitmap scaledWatermark = null;
        Bitmap bmWatermark = null;
        try {
            int wb = bmp.getWidth();
            int hb = bmp.getHeight();
            watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.air_ad);
            int wr = watermark.getWidth();
            int hr = watermark.getHeight();
            if (wb != wr) {
                int newWidth = wb;
                float scale = ((float) newWidth) / wr;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // hr is recomputed as the scaled banner height so that the bottom-anchored offset
                // hb - hr matches the drawn bitmap. When the widths already match, hr keeps the
                // resource's own height.
                hr = (wb * watermark.getHeight()) / watermark.getWidth();
                scaledWatermark = Bitmap.createBitmap(watermark, 0, 0, watermark.getWidth(), watermark.getHeight(), matrix, true);
            } else {
                scaledWatermark = watermark;
            }

            bmWatermark = Bitmap.createBitmap(wb, hb, Bitmap.Config.ARGB_8888);

            Canvas can = new Canvas(bmWatermark);
            can.drawBitmap(bmp, 0, 0, null);
            //画logo
            can.drawBitmap(scaledWatermark, 0, hb - hr, null);
        } catch (Exception e) {
            e.printStackTrace();
            bmWatermark = null;
        } finally {
            // The identity check skips recycling when no scaling happened and scaledWatermark is
            // the same object as watermark, which is recycled right after.
            if (scaledWatermark != null && scaledWatermark != watermark) {
                scaledWatermark.recycle();
            }
            if (watermark != null) {
                watermark.recycle();
            }
        }
        return bmWatermark;
    }

    /**
     * Returns the directory path for dir and creates it when missing. Without writable mounted
     * external storage it uses Context.getDir in private mode; otherwise it uses
     * StoragePathHelper's path plus "/weathershare/" and dir. The result of mkdirs is not checked,
     * so the path is returned either way.
     */
    private static String getStorageDir(Context context,String dir) {
        String storageDirPath;
        boolean externalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite();
        if (!externalStorage) {
            storageDirPath = context.getDir(dir,
                    Context.MODE_PRIVATE).getPath();
            File mediaStorageDir = new File(storageDirPath);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
        } else {
            storageDirPath = StoragePathHelper.getStorageDirPath(context) +
                    "/weathershare/"+dir;
            File mediaStorageDir = new File(storageDirPath);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
        }
        return storageDirPath;
    }

    /**
     * Deletes top-level entries whose last-modified time differs from now by at least
     * 7*24*60*60*1000 = 604,800,000 ms, which is seven days and still fits in an int. Math.abs
     * makes entries dated more than seven days in the future expire too. Exceptions are printed
     * and ignored, so cleanup never blocks saving.
     */
    private static void deleteExpiredFiles(String mediaDir){
        if(TextUtils.isEmpty(mediaDir))return;
        try {
            File file = new File(mediaDir);
            if(!file.exists())return;
            if(file.isDirectory()){
                File[] files = file.listFiles();
                if(files ==null || files.length<=0)return;
                for (File f : files) {
                    Long lastModify = f.lastModified();
                    Long currentTime = Long.valueOf(Calendar.getInstance().getTimeInMillis());
                    long timeDelta = Math.abs(currentTime - lastModify);
                    if(timeDelta>=7*24*60*60*1000){
                        f.delete();
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A random UUID name gives each share a fresh file, so earlier images are not overwritten. If
     * creation in mediaDir throws, the fallback is a single fixed name in getFilesDir, which later
     * shares reuse. The File is returned even if both create calls failed.
     */
    private static File createShareFile(Context context, String mediaDir) {
        File file;
        String fileName = "shareFile" + UUID.randomUUID().toString() + ".png";
        file = new File(mediaDir,fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                File iconPath = context.getFilesDir();
                file = new File(iconPath, "shareFile" + ".png");
                try {
                    file.createNewFile();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Runs expired-file cleanup on the same directory before creating the new file, so the share
     * folder does not keep growing. The PNG is written at quality 100, and the stream is closed in
     * finally even when compress or flush throws.
     */
    private static File saveBitmap(Context context, Bitmap bitmap, String mediaDir) {
        if (bitmap == null || TextUtils.isEmpty(mediaDir)) return null;
        FileOutputStream fileStream = null;
        File file = null;
        try {
            deleteExpiredFiles(mediaDir);
            file = createShareFile(context,mediaDir);
            fileStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileStream);
            fileStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Picks the greeting from the local hour of day: [0,5), [5,9), [9,12), [12,18), then the rest.
     * For example, hour 13 gives the afternoon greeting. Each greeting is followed by a full-width
     * comma.
     */
    private static void appendGreeting(StringBuilder sb) {
        if (sb == null) return;

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (0 <= hour && hour < 5) {
            sb.append("凌晨好").append("，");
        } else if (5 <= hour && hour < 9) {
            sb.append("早上好").append("，");
        } else if (9 <= hour && hour < 12) {
            sb.append("上午好").append("，");
        } else if (12 <= hour && hour < 18) {
            sb.append("下午好").append("，");
        } else {
            sb.append("晚上好").append("，");
        }
    }

    private static void appendDate(StringBuilder sb, OneDayWeather weather) {
        if (sb == null || weather == null) return;
        Calendar c = Calendar.getInstance();
        // getTime is read as Unix seconds and multiplied by 1000 for milliseconds. A non-numeric
        // value throws NumberFormatException, which is not caught here or in buildShareText.
        // "M月d日" has no zero padding, so the output looks like 3月7日.
        c.setTimeInMillis(Long.parseLong(weather.getTime()) * 1000);
        sb.append(DateFormat.format("M月d日", c));
    }

    /**
     * The whole-day text is used first. When it is empty, the day or night text is chosen by
     * WeatherCommon.isDayTime, and an empty result becomes "". The text is always followed by a
     * comma. If it contains the rain or snow character, the umbrella advice is returned; otherwise
     * null is returned.
     */
    private static String appendWholeWeather(StringBuilder sb, OneDayWeather weather) {
        if (sb == null || weather == null) return null;
        String wholeWeather = weather.getWholeWea();
        if (TextUtils.isEmpty(wholeWeather)) {
            if (WeatherCommon.isDayTime()) {
                wholeWeather = weather.getDayWea();
            } else {
                wholeWeather = weather.getNightWea();
            }
        }
        if (TextUtils.isEmpty(wholeWeather)) {
            wholeWeather = "";
        }
        sb.append(wholeWeather).append("，");
        if (wholeWeather.contains("雨") || wholeWeather.contains("雪")) {
            return "出门记得带伞";
        }
        return null;
    }

    private static String appendTemperature(StringBuilder sb, OneDayWeather weather) {
        if (sb == null || weather == null) return null;
        // The full-width tilde in the range is replaced by an ASCII tilde. This line sits outside
        // the try, so it is appended even when the parsing below fails.
        sb.append("温度").append(weather.getWholeTemp().replace("～", "~")).append("℃，");
        try {
            String dayTemp = weather.getDayTemp();
            int nightTemp = Integer.parseInt(weather.getNightTemp());
            // The cold check runs first, so a night temperature of 5 or lower wins over a hot day.
            // Example: night "3" and day "12" give the add-clothes advice. Non-numeric
            // temperatures are caught, and null is returned.
            if (nightTemp <= 5) {
                return "天冷注意加衣";
            } else if (Integer.parseInt(dayTemp) > 35) {
                return "注意防暑降温";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For the current day, the live AQI is used. Otherwise, the AQI entry matching the date of
     * days7[1] is looked up. Any exception, such as a missing entry or non-numeric text, leaves sb
     * unchanged and returns no advice.
     */
    private static String appendAqi(StringBuilder sb, AreaWeatherInfo info, boolean currentDay) {
        if (sb == null || info == null) return null;
        boolean badAir = false;

        try {
            int aqi = 0;
            if (currentDay) {
                aqi = Integer.parseInt(info.getAqi().getAQI());
            } else {
                OneDayWeather weather = info.getDays7().get(1);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(Long.parseLong(weather.getTime()) * 1000);
                aqi = Integer.parseInt(info.getAqiByDate(c).getAqi());
            }
            String aqiLevel = SystemUtils.aqiAirQualityText(aqi);
            // The level text is prefixed with "空气" above 100, and advice is returned above 150.
            // For example, AQI 160 gets both; AQI 120 gets the prefix only.
            if (aqi > 100) {
                aqiLevel = "空气" + aqiLevel;
            }
            if (aqi > 150) {
                badAir = true;
            }
            sb.append(aqiLevel).append("，");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (badAir) {
            return "空气很差，尽量减少外出哦";
        }
        return null;
    }

    /**
     * Appends the wind direction and optional level for the current half of the day. Nothing, not
     * even the comma, is appended when the direction is empty.
     */
    private static void appendWind(StringBuilder sb, OneDayWeather weather) {
        if (sb == null || weather == null) return;
        if (WeatherCommon.isDayTime()) {
            if (!TextUtils.isEmpty(weather.getDayWindDirection())) {
                sb.append(weather.getDayWindDirection());
                if (!TextUtils.isEmpty(weather.getDayWindLevel())) {
                    sb.append(weather.getDayWindLevel());
                }
                sb.append("，");
            }
        } else {
            if (!TextUtils.isEmpty(weather.getNightWindDirection())) {
                sb.append(weather.getNightWindDirection());
                if (!TextUtils.isEmpty(weather.getNightWindLevel())) {
                    sb.append(weather.getNightWindLevel());
                }
                sb.append("，");
            }
        }
    }

    private static void appendRank(StringBuilder sb, AreaWeatherInfo info, int rank, boolean desc) {
        if (sb == null || info == null) return;
        Aqi aqi = info.getAqi();
        if (aqi == null) {
            return;
        }

        // A caller-supplied rank of 1 or more names a list position: desc true names the best list
        // and false the worst list. Otherwise, a percentile is derived from the AQI's own rank.
        if (rank >= 1) {
            if (desc) {
                sb.append("最优榜排名第").append(rank);
            } else {
                sb.append("最差榜排名第").append(rank);
            }
            sb.append("。");
        } else {
            if (aqi.getRank() >= 1) {
                int total = aqi.getCityCount();
                // A city count of 1 or less is replaced by a fixed total so that total - 1 below
                // is never zero.
                if (total <= 1) {
                    total = 488;
                }
                // Integer division truncates. Example: total 300 and rank 31 give 269*100/299 =
                // 89. Rank 1 gives 100 and rank equal to total gives 0.
                int percent = ((total - aqi.getRank()) * 100 / (total - 1));
                sb.append("击败了全国").append(percent).append("%的城市");
                sb.append("。");
            }
        }
    }

    private static void appendAlert(StringBuilder sb, AreaWeatherInfo info) {
        if (sb == null || info == null) return;
        Waring waring = info.getAlert();
        // The alert sentence is written only when an alert exists and its title is non-empty.
        if (waring != null && !TextUtils.isEmpty(waring.getTitle())) {
            sb.append("发布").append(waring.getTitle()).append("。");
        }
    }

    /**
     * Looks up the named index in the main list and then the other list for today, or in the two
     * tomorrow lists. The first entry with a matching name ends the search even if its level is
     * empty, so the second list is never read in that case.
     */
    private static void appendLiveIndex(StringBuilder sb, AreaWeatherInfo info, boolean currentDay, String name) {
        if (sb == null || info == null) return;
        if (TextUtils.isEmpty(name)) return;
        if (currentDay) {
            if (info.getZs() != null) {
                for (LiveZhiShu zs : info.getZs()) {
                    if (name.equals(zs.getName())) {
                        String level = zs.getLevel();
                        if (!TextUtils.isEmpty(level)) {
                            sb.append(level).append("，");
                        }
                        return;
                    }
                }
            }
            if (info.getZs_other() != null) {
                for (LiveZhiShu zs : info.getZs_other()) {
                    if (name.equals(zs.getName())) {
                        String level = zs.getLevel();
                        if (!TextUtils.isEmpty(level)) {
                            sb.append(level).append("，");
                        }
                        return;
                    }
                }
            }
        } else {
            if (info.getZs_tomorrow() != null) {
                for (LiveZhiShu zs : info.getZs_tomorrow()) {
                    if (name.equals(zs.getName())) {
                        String level = zs.getLevel();
                        if (!TextUtils.isEmpty(level)) {
                            sb.append(level).append("，");
                        }
                        return;
                    }
                }
            }
            if (info.getZs_other_tomorrow() != null) {
                for (LiveZhiShu zs : info.getZs_other_tomorrow()) {
                    if (name.equals(zs.getName())) {
                        String level = zs.getLevel();
                        if (!TextUtils.isEmpty(level)) {
                            sb.append(level).append("，");
                        }
                        return;
                    }
                }
            }
        }
    }

    public static String buildShareText(AreaWeatherInfo info, BaseArea area, int mode, String name) {
        // Passes rank -1 and desc false, so MODE_TWO and MODE_SEVEN fall into appendRank's
        // percentile branch.
        return buildShareText(info, area, mode, name, -1, false);
    }

    /**
     * Writes the greeting, city, today's date, today's sections for the mode, the advice phrases,
     * tomorrow's sections, a view-more prompt and the area's share address, in that order. days7
     * must hold at least two entries because get(0) and get(1) are called unguarded. Returns null
     * only when info or area is null.
     */
    public static String buildShareText(AreaWeatherInfo info, BaseArea area, int mode, String name, int rank, boolean desc) {
        if (info == null || area == null) return null;
        boolean hasContent;
        StringBuilder sb = new StringBuilder();
        String firstSection1 = null;
        String firstSection2 = null;
        String firstSection3 = null;

        appendGreeting(sb);
        sb.append(info.getCityName());
        OneDayWeather today = info.getDays7().get(0);
        appendDate(sb, today);
        // firstSection1 to firstSection3 collect returned advice in priority order. The order of
        // the calls also decides the order of the text. MODE_THREE discards all advice and ends
        // with its own warning sentence.
        switch (mode) {
            default:
            case MODE_ZERO:
                firstSection1 = appendWholeWeather(sb, today);
                firstSection2 = appendTemperature(sb, today);
                firstSection3 = appendAqi(sb, info, true);
                appendWind(sb, today);
                break;
            case MODE_ONE:
                firstSection1 = appendAqi(sb, info, true);
                firstSection2 = appendWholeWeather(sb, today);
                firstSection3 = appendTemperature(sb, today);
                break;
            case MODE_TWO:
            case MODE_SEVEN:
                firstSection1 = appendAqi(sb, info, true);
                firstSection2 = null;
                firstSection3 = null;
                appendRank(sb, info, rank, desc);
                break;
            case MODE_THREE:
                firstSection1 = null;
                firstSection2 = null;
                firstSection3 = null;
                appendAlert(sb, info);
                appendWholeWeather(sb, today);
                appendTemperature(sb, today);
                sb.append("请注意加强防范！");
                break;
            case MODE_FOUR:
                firstSection1 = null;
                firstSection2 = null;
                firstSection3 = null;
                appendLiveIndex(sb, info, true, name);
                firstSection1 = appendWholeWeather(sb, today);
                firstSection2 = appendTemperature(sb, today);
                break;
        }

        //显示一天以上内容
        if (mode == MODE_ONE) {
            //前面显示有内容的前两段文字
            hasContent = false;
            // MODE_ONE shows the first non-empty of section1 and section2, plus section3. Section2
            // is therefore dropped whenever section1 exists. Example: bad air, rain and cold
            // together give the bad-air advice, a comma and the add-clothes advice; the umbrella
            // advice is left out.
            if (!TextUtils.isEmpty(firstSection1)) {
                sb.append(firstSection1);
                hasContent = true;
                //显示第三段内容
                if (!TextUtils.isEmpty(firstSection3)) {
                    sb.append("，");
                    sb.append(firstSection3);
                }
            } else if (!TextUtils.isEmpty(firstSection2)) {
                sb.append(firstSection2);
                hasContent = true;
                //显示第三段内容
                if (!TextUtils.isEmpty(firstSection3)) {
                    sb.append("，");
                    sb.append(firstSection3);
                }
            } else if (!TextUtils.isEmpty(firstSection3)) {
                sb.append(firstSection3);
                hasContent = true;
            }
            if (hasContent) {
                sb.append("！");
            }
        } else {
            //前面显示有内容的前两段文字
            hasContent = false;
            // For the other modes, section1 pairs only with section2, and section3 appears only
            // when section1 is empty. Example: MODE_ZERO with rain and AQI above 150 shows only
            // the umbrella advice, because section1 is set.
            if (!TextUtils.isEmpty(firstSection1)) {
                sb.append(firstSection1);
                hasContent = true;
                //显示第二段内容
                if (!TextUtils.isEmpty(firstSection2)) {
                    sb.append("，");
                    sb.append(firstSection2);
                }
            } else {
                if (!TextUtils.isEmpty(firstSection2)) {
                    sb.append(firstSection2);
                    hasContent = true;
                }
                //显示第三段内容
                if (!TextUtils.isEmpty(firstSection3)) {
                    if (hasContent) {
                        sb.append("，");
                    }
                    sb.append(firstSection3);
                    hasContent = true;
                }
            }
            // The exclamation mark is added only when some advice was written, so an adviceless
            // text has no stray punctuation.
            if (hasContent) {
                sb.append("！");
            }
        }

        //显示第二天内容
        OneDayWeather tomorrow = info.getDays7().get(1);
        // Advice returned for tomorrow is ignored. MODE_THREE adds nothing for tomorrow. appendAqi
        // with false reads days7[1] again to find tomorrow's AQI.
        switch (mode) {
            default:
            case MODE_ZERO:
                appendDate(sb, tomorrow);
                appendWholeWeather(sb, tomorrow);
                appendTemperature(sb, tomorrow);
                break;
            case MODE_ONE:
                appendDate(sb, tomorrow);
                appendAqi(sb, info, false);
                break;
            case MODE_TWO:
                appendDate(sb, tomorrow);
                appendAqi(sb, info, false);
                break;
            case MODE_THREE:
                break;
            case MODE_SEVEN:
                appendDate(sb, tomorrow);
                appendAqi(sb, info, false);
                break;
            case MODE_FOUR:
                appendDate(sb, tomorrow);
                appendLiveIndex(sb, info, false, name);
                break;
        }

        // A non-empty days8 switches the prompt from the 7-day view to the 15-day view.
        if (info.getDays8() != null && info.getDays8().size() > 0) {
            sb.append("点击查看15日天气。");
        } else {
            sb.append("点击查看7日天气。");
        }
        sb.append(area.getShareAddress(mode));
        return sb.toString();
    }

    /**
     * Builds a drawable name from today's day or night image code, depending on
     * WeatherCommon.isDayTime. Night codes in the listed set take the "b_" prefix and all others
     * take "a_". Returns null when days7, its first entry or the code is missing.
     */
    private static String getWeatherIconName(Context context, AreaWeatherInfo info) {
        if (context == null || info == null || info.getDays7() == null) {
            return null;
        }
        OneDayWeather weather = info.getDays7().get(0);
        if (weather == null) {
            return null;
        }
        String iconName = null;
        if (WeatherCommon.isDayTime()) {
            String dayImg = weather.getDayImg();
            if (TextUtils.isEmpty(dayImg)) return null;
            iconName = "a_" + dayImg;
        } else {
            String nightImg = weather.getNightImg();
            if (TextUtils.isEmpty(nightImg)) return null;
            if (nightImg.equals("28") || nightImg.equals("32") || nightImg.equals("39") || nightImg.equals("41") || nightImg.equals("65") || nightImg.equals("20")) {
                iconName = "b_" + nightImg;
            } else {
                iconName = "a_" + nightImg;
            }
        }
        return iconName;
    }

    /**
     * Icons are cached under weatherIcons by name. On first request, the icon is drawn over the
     * default background and saved; later calls reuse the existing file without redrawing. Returns
     * null when no name can be built or any step fails.
     */
    public static String getWeatherIconPath(Context context, AreaWeatherInfo info) {
        String iconName = getWeatherIconName(context, info);
        if (TextUtils.isEmpty(iconName)) return null;
        File file = null;
        try {
            String iconDir = getStorageDir(context, "weatherIcons");
            file = new File(iconDir, iconName + ".png");
            if (!file.exists()) {
                int resId = WeatherCommon.getInstance().getDrawableId(iconName, context);
                Bitmap weatherBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                Bitmap shareBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_default_bg);

                int w = weatherBitmap.getWidth();
                int h = weatherBitmap.getHeight();
                // The output takes the icon's size, and the background is stretched into that
                // rectangle by the source and destination Rects before the icon is drawn on top.
                Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(newBitmap);
                cv.drawBitmap(shareBitmap, new Rect(0, 0, shareBitmap.getWidth(), shareBitmap.getHeight()), new Rect(0, 0, w, h), null);
                cv.drawBitmap(weatherBitmap, 0, 0, null);

                FileOutputStream out = null;
                try {
                    file.createNewFile();
                    out = new FileOutputStream(file);
                    newBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);//(压缩方式，质量，输出流)
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partial file is removed so that a later call does not find it existing
                    // and return a broken cached icon.
                    file.delete();
                    file = null;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Each recycle has its own try block, so a failure in one still lets the
                    // others run.
                    try {
                        weatherBitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        shareBitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        newBitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure outside the write block also yields null instead of a path to a file
            // that may not exist.
            file = null;
        }
        return (file != null ? file.getAbsolutePath() : null);
    }

    /**
     * Copies the app icon to logo/logo.png once; later calls return the existing file's path
     * without decoding the icon again.
     */
    public static String getLogoPath(Context context) {
        String logoDir = getStorageDir(context, "logo");
        File file = new File(logoDir, "logo.png");
        if (!file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            FileOutputStream out = null;
            try {
                file.createNewFile();
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);//(压缩方式，质量，输出流)
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }
}
