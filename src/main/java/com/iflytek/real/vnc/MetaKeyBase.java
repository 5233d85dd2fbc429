/*
 * Describes a named mouse-button combination or keyboard key. The constructor used sets isMouse or
 * isKeyEvent, and the two-argument key form leaves both false.
 */
package com.iflytek.real.vnc;

class MetaKeyBase implements Comparable<MetaKeyBase> {
  int mouseButtons;
  boolean isMouse;
  int keySym;
  int keyEvent;
  boolean isKeyEvent;
  String name;

  // Mouse
  MetaKeyBase(int aMouseButtons, String aName) {
    mouseButtons = aMouseButtons;
    name = aName;
    isMouse = true;
    isKeyEvent = false;
  }

  // Keyboard
  MetaKeyBase(String aName, int aKeySym, int aKeyEvent) {
    keySym = aKeySym;
    keyEvent = aKeyEvent;
    name = aName;
    isKeyEvent = true;
    isMouse = false;
  }

  // Keyboard
  MetaKeyBase(String aName, int aKeySym) {
    keySym = aKeySym;
    name = aName;
    isMouse = false;
    isKeyEvent = false;
  }

  /**
   * Orders entries by name using String.compareTo, so sorted lists come out in name order.
   */
  @Override
  public int compareTo(MetaKeyBase s) {
    return this.name.compareTo(s.name);
  }
}
