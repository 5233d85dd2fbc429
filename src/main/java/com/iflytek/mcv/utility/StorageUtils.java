/*
 * Two public string constants, each equal to its own name.
 */
package com.iflytek.mcv.utility;

public class StorageUtils {
    public static final String USERINFOSER= "USERINFOSER";
    public static final String USERSETTING = "USERSETTING";
}
