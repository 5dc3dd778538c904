/*
 * Hands out SharedPreferences. Named private files are opened fresh on each call, while the
 * default private file is cached statically after the first call. The first caller's context
 * therefore decides which file later calls get.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesHolder
{
  private static SharedPreferences cachedPreferences;

  public static synchronized SharedPreferences getNamedPreferences(Context context, String name)
  {
      return context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  public static synchronized SharedPreferences getPreferences(Context context) {
    if (cachedPreferences == null) {
        cachedPreferences = context.getSharedPreferences("tongji2345", Context.MODE_PRIVATE);
    }
    return cachedPreferences;
  }
}
