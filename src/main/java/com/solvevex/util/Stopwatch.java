/*
 * Measures elapsed wall-clock milliseconds since construction or the last reset by subtracting
 * stored Date timestamps.
 */
package com.solvevex.util;

import java.util.Date;

public class Stopwatch
{
   Date _startTime;

   public Stopwatch()
   {
      reset();
   }

   public void reset()
   {
      _startTime = new Date();
   }

   public long getMS()
   {
      Date now = new Date();

      return now.getTime() - _startTime.getTime();
   }

}
