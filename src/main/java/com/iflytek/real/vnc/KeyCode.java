/*
 * Integer key code constants for page up and page down.
 */
package com.iflytek.real.vnc;

public class KeyCode
{
  public static final int PAGE_UP = 92;
  public static final int PAGE_DOWN = 93;
}
