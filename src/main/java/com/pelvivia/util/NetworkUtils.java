/*
 * Static Android helpers that read manifest meta-data, check connectivity and network type, derive
 * SIM identifiers, track SIM changes in shared preferences, hash files to MD5 hex, and read or
 * write a uuid line in a hidden file at the external-storage root. The SIM-change flow depends on
 * call order: saveFirstImsi stores the current reading under first_imsi, and checkSimChange later
 * compares a fresh reading with it. getImsi feeds isSimReady, checkSimChange and saveFirstImsi,
 * and getFileMd5 hands its digest to bytesToHex. Apart from the log tag, the class keeps no state
 * of its own.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivia.log.TjLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;

public final class NetworkUtils {
    /**
     * Log tag for part of the messages; the SIM-related methods also log under "TJStatistics".
     */
    private static String TAG="AppUtil";
    

    /**
     * Returns the string form of the manifest meta-data value, so an integer entry comes back as
     * its decimal text. Null comes back when the context is null, the key is empty, no
     * PackageManager exists, the own-package lookup fails, the application has no meta-data
     * bundle, or the key is absent.
     */
    public static String getMetaData(Context ctx, String key){
        String metaValue = null ;
        
        if(ctx == null || TextUtils.isEmpty(key)) {
            return metaValue;
        }
        
        PackageManager packageManager = ctx.getPackageManager();
        if(packageManager == null) {
            return metaValue;
        }
        
        ApplicationInfo applicationInfo = null;
        try {
            // GET_META_DATA is required, because without it ApplicationInfo.metaData is not filled
            // in.
            applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(applicationInfo != null) {
            if(applicationInfo.metaData != null) {
                if(applicationInfo.metaData.containsKey(key)) {
                    metaValue = applicationInfo.metaData.get(key).toString();
                }
            }
        }
        return metaValue;
    }

    /**
     * 检查网路是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Scans every network the ConnectivityManager reports and returns true on the first one in
        // CONNECTED state, whether or not it is the active one. A SecurityException gives false
        // instead of propagating.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i] != null && info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }catch (SecurityException e){
            return false;
        }
        return false;
    }
	
	/**
     * 获取网络类型
     * @return 返回网络类型字符串：WiFi；2G/3G/4G；unknown
     */
	public static String getNetworkType(Context context) {
        // Only the active connection counts. Besides the strings listed in the doc comment, null
        // is returned when there is no ConnectivityManager, no active network, the active one is
        // not connected, or an exception is thrown.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            try {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    int netType = networkInfo.getType();
                    Log.d("NetType", "type:" + netType);
                    switch (netType) {
                        case ConnectivityManager.TYPE_WIFI:
                            return "WiFi";
                        case ConnectivityManager.TYPE_MOBILE:
                            // GPRS, EDGE and CDMA map to 2G and LTE maps to 4G. Every other mobile
                            // subtype, including unknown ones, falls through to 3G.
                            if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
                                    || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
                                    || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
                                return "2G";
                            } else if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
                                return "4G";
                            }
                            return "3G";
                        default:
                            return "unknown";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
	
	/**
	 * Builds an identifier by fallback: the subscriber id if it is non-empty; otherwise the SIM
	 * operator code joined with "@" to TJDeviceInfoUtil.getAndroidID; otherwise
	 * TJDeviceInfoUtil.getRandNumber with "@" when the SIM state is READY, or with "#" when it is
	 * not. The empty string is the missing-TelephonyManager case. Unlike getImsi, this method
	 * catches no exceptions from the telephony calls.
	 */
	public static String getSimIdentifier(Context context) {
        String simIdentifier;
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager == null) {
            simIdentifier = "";
        } else {
            simIdentifier = mTelephonyManager.getSubscriberId();
            if (TextUtils.isEmpty(simIdentifier)) {
                simIdentifier = mTelephonyManager.getSimOperator();
                if (!TextUtils.isEmpty(simIdentifier)) {
                    simIdentifier = simIdentifier + "@" + TJDeviceInfoUtil.getAndroidID(context);
                } else {
                    int simState = mTelephonyManager.getSimState();
                    if (simState == TelephonyManager.SIM_STATE_READY) {
                        simIdentifier = TJDeviceInfoUtil.getRandNumber("@", 14);
                    } else {
                        simIdentifier = TJDeviceInfoUtil.getRandNumber("#", 14);
                    }
                }
            }
        }

        return simIdentifier;
    }
	
	/**
	 * Returns the subscriber id, or the SIM operator code when the id is null or empty. Any
	 * exception, including a missing TelephonyManager, is printed and swallowed, and the method
	 * returns the value last assigned, which starts as the empty string that isSimReady treats as
	 * not ready.
	 */
	private static String getImsi(Context ctx) {
        String imsi = "";
        try {
        	TelephonyManager mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE); 
            imsi = mTelephonyManager.getSubscriberId();
            if (imsi == null || "".equals(imsi)) {
                imsi = mTelephonyManager.getSimOperator();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return imsi;
    }
	
	public static boolean isSimReady(Context context) {
        // Ready means getImsi gives a non-empty value, and null counts as not ready. The log line
        // below calls getImsi a second time instead of reusing this value.
        String imsi = getImsi(context);
        boolean isSimReady = !TextUtils.isEmpty(imsi);
        TjLog.d("TJStatistics","isSimReady: imsi:"+getImsi(context));
        return isSimReady;
    }
	
	/**
     *
     * @return
     *      0 为检查前提条件不满足（sim状态没有OK）
     *      1 为上报sim字符串（存储的sim字符串是 空的）
     *      2 为sim 字符串与上次的相同
     *      3 为sim 字符串与上次的不同 （可能更换过sim 卡 ）
     */
    public static int checkSimChange(Context context){

        // The codes follow the doc comment above. Example: with first_imsi stored as A, a current
        // reading of A returns 2 and a reading of B returns 3. Before saveFirstImsi has run, the
        // stored default is empty, so the method returns 1 whatever the current reading is.
        int checkResult = 0;

        if(context == null){
            return 0;
        }

        if(!isSimReady(context)){
            TjLog.d(TAG,"sim is not ok");
            return 0;
        }

        String oldSimString;
        String newSimString = getImsi(context);
        TjLog.d("TJStatistics", "获取 first_imsi==" + PreferencesHolder.getPreferences(context)
                .getString("first_imsi", ""));
        oldSimString = PreferencesHolder.getPreferences(context)
                .getString("first_imsi","");

        if(TextUtils.isEmpty(oldSimString)){
            TjLog.d(TAG,"old sim string == null , code = 1 ");
            checkResult = 1;
        }else if(newSimString.equals(oldSimString)){
            TjLog.d(TAG, "old sim string == new sim string  code = 2" + oldSimString + "==" + newSimString);
            checkResult = 2;
        }else{
            TjLog.d(TAG,"old sim string != new sim string  code =3");
            checkResult = 3;
        }

        return  checkResult;
    }
	
    /**
     * 存储标识性的imsi号到本地
     */
    public  static void saveFirstImsi(Context context){
        // Writes nothing when the context is null or the SIM is not ready. commit writes
        // synchronously, so a later checkSimChange sees the stored value.
        if(context == null){
            return;
        }
        if(isSimReady(context)){
            String imsi = getImsi(context);
            TjLog.d("TJStatistics", "保存 first_imsi 信息" + imsi);
            PreferencesHolder.getPreferences(context)
                    .edit()
                    .putString("first_imsi", imsi)
                    .commit();
        }
    }
	
    /**
     * Each flag is stored as int 1 and read with a default of 0, so a getter returns 0 until its
     * matching mark method has run. Nothing here clears these flags.
     */
    public static void markSecondImsiAdded(Context context) {
        PreferencesHolder.getPreferences(context)
                .edit()
                .putInt("second_imsi_add", 1)
                .commit();
    }

    public static int getSecondImsiAdded(Context context) {
        return PreferencesHolder.getPreferences(context)
                .getInt("second_imsi_add", 0);
    }

    /**
     * Same pattern as the added flag, under its own key.
     */
    public static void markSecondImsiActivated(Context context) {
        PreferencesHolder.getPreferences(context)
                .edit()
                .putInt("second_imsi_activate", 1)
                .commit();
    }

    public static int getSecondImsiActivated(Context context) {
        return PreferencesHolder.getPreferences(context)
                .getInt("second_imsi_activate", 0);
    }

    /**
     * True when activateStamp minus addStamp reaches days multiplied by 86400, so both stamps must
     * be in seconds for days to mean days. Example: days 2 gives 172800, and stamps 1000 and
     * 173800 differ by exactly that amount, so the result is true.
     */
    public static boolean hasElapsedDays(long addStamp, long activateStamp, int days) {
        TjLog.i(TAG, "addStamp:" + addStamp + "\t activateStamp:" + activateStamp + "\t days:" + days);
        return activateStamp - addStamp >= days * 24 * 60 * 60;
    }
	
	/**
	 * Streams the file through an MD5 digest in 1024-byte chunks and returns the 16-byte result as
	 * 32 lowercase hex characters. Null comes back for an empty path, a path that is not a regular
	 * file, or any exception while opening or reading.
	 */
	public static String getFileMd5(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
        return bytesToHex(digest.digest());
    }
	
    /**
     * 根据byte数组，生成十六进制字符串
     *
     * @param b byte数组
     * @return 十六进制字符串
     */
    private static String bytesToHex(byte[] b) {
        // Each byte gives two characters, high nibble first. Example: byte 0xA3 is -93 as a Java
        // byte, and -93 >>> 4 on the sign-extended int still ends in 1010, so masking with 0x0F
        // gives 10 and the character 'a'. The low nibble 3 then gives '3', so the pair is "a3".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            int j = ((b[i] >>> 4) & 0x0F);
            int times = 0;
            // Two passes per byte: the first emits the high nibble, then j is reloaded with the
            // low nibble for the second pass.
            while (times <= 1) {
                if (j >= 0 && j <= 9) {
                    sb.append((char) ('0' + j));
                } else {
                    sb.append((char) ('a' + (j - 10)));
                }
                j = (b[i] & 0x0F);
                times++;
            }
        }
        return sb.toString();
    }
    
    /**
     * Looks for .system_uuid at the external-storage root and returns the first line that contains
     * "uuid:" and is longer than 6 characters, with the prefix included. So after
     * writeUuidFile("ab") the result is "uuid:ab", not "ab", and a line of exactly "uuid:a" is
     * skipped. A missing file is created empty, and that case, a failure, or no matching line all
     * give "" rather than null.
     */
    public static  String readUuidFile(){
    	String result = null;
    	 try {
             File file =new File(Environment.getExternalStorageDirectory()+"/.system_uuid");
             if(!file.exists()){
                 file.createNewFile();
             } else {
                 InputStream is = new FileInputStream(file);
                 InputStreamReader isr = new InputStreamReader(is);
                 BufferedReader br = new BufferedReader(isr);
                 // The empty start value only lets the loop begin; readLine returns null at end of
                 // file, which ends the loop.
                 String line = "";
                 while (line != null) {
                     line = br.readLine();
                     if(line != null && line.contains("uuid:") && line.length() > 6){
                         result = line ;
                         break;
                     }
                 }
                 is.close();
             }
         } catch (Exception ex) {
             ex.printStackTrace();
         }
         
         if(result == null) {
        	 result = "";
         }
         
         return result;
    }
    
    /**
     * FileOutputStream opened without append truncates the file, so afterwards the file holds only
     * "uuid:" plus the argument, with no line break, and readUuidFile returns that value with its
     * prefix. Exceptions are printed and dropped.
     */
    public static void writeUuidFile(String uuid) {
    	 try {
             File file =new File(Environment.getExternalStorageDirectory()+"/.system_uuid");
             if(!file.exists()){
                 file.createNewFile();
             }
             FileOutputStream fos = new FileOutputStream(file);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
             BufferedWriter bw = new BufferedWriter(outputStreamWriter);
             bw.write("uuid:"+uuid);
             bw.flush();
             bw.close();
         } catch (Exception ex) {
             ex.printStackTrace();
         }
    }
    
    
}
