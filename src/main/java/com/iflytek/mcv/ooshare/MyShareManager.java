/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.iflytek.mcv.ooshare;

public class MyShareManager{

}
