/*
 * Plain mutable holder for one session's fields, with no behavior or validation.
 */
package com.pelvivia.log.model;

public final class SessionRecord
{
  public long endTime;
  public String session;
  public int startSended;
  public long startTime;
  public int totalTime;
}
