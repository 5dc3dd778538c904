/*
 * Installs itself as the process-wide default uncaught-exception handler. For each crash, it sends
 * the stack trace to a remote endpoint, then passes the crash to the handler that was installed
 * before it. The report is built as JSON, XOR-ed with a key, Base64-encoded and posted as one form
 * field from a separate thread. Nothing is reported until init has been called with a context.
 */
package com.zalrevio.crash;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zalrevio.http.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    //系统默认的UncaughtException处理类 
    private Thread.UncaughtExceptionHandler defaultHandler;
    //CrashHandler实例
    private static CrashHandler INSTANCE = new CrashHandler();
    //程序的Context对象
    private Context context;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        this.context = context;
        // The previous handler is saved before this one replaces it, so crashes can still be
        // passed on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // hasError is true for any non-null throwable, so only a null one goes straight to the
        // saved handler. A null throwable with no saved handler still takes the reporting branch.
        if (!hasError(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            final String trace = Log.getStackTraceString(ex);
            // The report goes on its own thread, since the crashing thread may be the main thread,
            // where Android refuses network calls.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    reportCrash(trace);
                }
            }).start();
            try {
                // Gives the report five seconds before the replaced handler ends the process.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            // With no saved handler, the method returns after the wait and the crash is not passed
            // on.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }


    }

    /**
     * @param ex
     * @return true：如果处理了该异常信息；否则返回false
     */
    private boolean hasError(final Throwable ex) {
        if (ex == null) {
            return false;
        } else {
            return true;
        }
    }

    protected void reportCrash(String content) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("content", content);

        String errorMsg = JSON.toJSONString(hashMap);
        String url = "http://forecast.example/api/collectionweather.php";
        HashMap<String, String> params = new HashMap<>();
        // The JSON text is XOR-encoded and sent as the errormsg field.
        params.put("errormsg", xorEncode(errorMsg, "YOUR_CRASH_KEY"));
        HttpUtil.doPost(url, params);
    }

    // XOR each byte with the key, then Base64-encode the result
    private String xorEncode(String msg, String key) {
        // getBytes uses the platform default charset. Each XOR result keeps only its low 8 bits
        // when cast to byte.
        byte[] msgBytes = msg.getBytes();
        int keyLen = key.length();
        int msgLen = msgBytes.length;
        byte[] desBytes = new byte[msgBytes.length];

        for (int i = 0; i < msgLen; i++) {
            // The key repeats along the message: with a 4-char key, byte 5 uses key char 1 and
            // byte 8 uses char 0.
            int j = i % keyLen;
            desBytes[i] = (byte) (msgBytes[i] ^ key.charAt(j));
        }
        String desMsg = null;
        try {
            // Base64.DEFAULT breaks long output into lines and ends it with a newline, so the
            // encoded field contains line breaks.
            desMsg = new String(Base64.encode(desBytes, Base64.DEFAULT), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null only if the utf-8 charset name is rejected.
        return desMsg;
    }


}
