/*
 * Installs a process-wide default uncaught-exception handler, kept as a lazily created singleton.
 * init must run before any crash, because the handler reads preferences through the stored
 * context. If a crash comes within 60 s of the previous one, it only updates the timestamp and
 * kills the process. Otherwise it also renders the stack trace and passes it to the optional
 * ICrashHandler callback. It then stores each distinct trace once in the "tj2345_error"
 * preferences, pauses briefly, and kills the process.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;

import com.pelvivia.log.TjLog;
import com.pelvivia.service.ICrashHandler;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
  private static CrashHandler instance;
  private Context context;
  private ICrashHandler crashHandler;

  /**
   * The private constructor leaves getInstance as the only way to create the singleton.
   */
  private CrashHandler() {
  }

  public static synchronized CrashHandler getInstance() {
    if (instance == null)
    	instance = new CrashHandler();

    return instance;
  }

  public final void init(Context context)
  {
    this.context = context;
    // Replaces the existing default handler without keeping it, so the previous handler is never
    // called.
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  public final void initWithHandler(Context context, ICrashHandler crashHandler)
  {
    init(context);
    this.crashHandler = crashHandler;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable)
  {
    long now = System.currentTimeMillis();
    SharedPreferences preferences = PreferencesHolder.getPreferences(this.context);
    long previousStamp = preferences.getLong("preErrorStamp", 0L);
    // For example, with previousStamp 1,000,000 and now 1,050,000, the 50,000 ms difference takes
    // the fast path, while 61,000 ms would take the full path. A stamp of 0 means no earlier
    // crash.
    if ((previousStamp != 0L) && (now - previousStamp < 60000L)) {
        TjLog.logInfo("TJStatistics", "< 60s");
        // The stamp is refreshed on every crash, so a run of crashes each less than 60 s apart all
        // skip reporting.
        preferences.edit().putLong("preErrorStamp", now).commit();
        Process.killProcess(Process.myPid());
    } else {
        preferences.edit().putLong("preErrorStamp", now).commit();
        String stackErrorTrace = "";
        if (throwable != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            printWriter.close();
            TjLog.logInfo("TJStatistics", stringWriter.toString());
            stackErrorTrace = stringWriter.toString();
        }
           // The callback receives an empty string when the throwable is null.
           if (this.crashHandler != null)
          this.crashHandler.uncaughtException(stackErrorTrace);
        if (!TextUtils.isEmpty(stackErrorTrace)) {
            // Keying by digest means identical traces share one entry, and the first copy stored
            // is kept.
            String errorKey = TjLog.digest(stackErrorTrace);
            SharedPreferences errorPreferences = PreferencesHolder.getNamedPreferences(this.context, "tj2345_error");
            if (!errorPreferences.contains(errorKey))
                errorPreferences.edit().putString(errorKey, stackErrorTrace).commit();
        }
        try {
        	// Pauses briefly before killing the process; an interruption is ignored, so the kill
        	// still happens.
        	Thread.sleep(300L);
        }catch (Exception ignored) {
        }
        Process.killProcess(Process.myPid());
    }
  }
}
