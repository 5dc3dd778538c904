/*
 * Callback that receives a crash's stack trace already rendered as text.
 */
package com.pelvivia.service;

public  interface ICrashHandler
{
  void uncaughtException(String stackTrace);
}
