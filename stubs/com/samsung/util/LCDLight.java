/*
 * Stand-in for the phone's device API: com.samsung.util.LCDLight, Samsung's backlight control.
 * Not served by any registry; a plain stand-in with only the members the code calls.
 * on/off only record the state (no setting).
 */
package com.samsung.util;

public class LCDLight
{
  private static volatile boolean lit;
  private static volatile int duration;

  public static void on(int time)
  {
    duration = time;
    lit = true;
  }

  public static void off()
  {
    duration = 0;
    lit = false;
  }
}
