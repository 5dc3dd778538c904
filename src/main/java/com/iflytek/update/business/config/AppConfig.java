/*
 * Returns the host app's application id from its generated BuildConfig, read fresh at each call.
 */
package com.iflytek.update.business.config;

import com.zalrevio.BuildConfig;

/**
 * Settings of the update library that depend on the app it is built into.
 */
public class AppConfig
{
	/** The app's package, which prefixes the library's intent actions. */
	public static String getBasePackage()
	{
		return BuildConfig.APPLICATION_ID;
	}
}
