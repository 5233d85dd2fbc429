/*
 * Turns a Serializable object into a String and back through Java serialization, using ISO-8859-1
 * because it maps each byte 0 to 255 to one char and back, so the serialized bytes survive.
 * Failures are printed and become an empty string or null.
 */
package com.iflytek.elpmobile.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectUtils {

    public static final String ENCODE = "ISO-8859-1";

    /**
     * Object转换成String
     */
    public static String ObjectToString(Serializable obj) {
        String s = null;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(buf);
            out.writeObject(obj);
            out.flush();
            out.close();
            s = buf.toString(ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    /**
     * String转换成Object
     */
    public static Object StringToObject(String str) {
        Object o = null;
        try {
            // A null str throws inside the try and so also yields null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(str.getBytes(ENCODE)));
            o = in.readObject();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            o = null;
        }
        return o;
    }
}
