/*
 * A deprecated field annotation kept at runtime, so reflection can read a field's name, request
 * key and isSame flag. The names default to empty and isSame defaults to true.
 */
package com.iflytek.mcv.data.rom;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Deprecated
public @interface WebProp {

	String name() default "";
	/**
	 * 用于web访问字段命名和encode后的键对应
	 */
	String reqname() default "";

	boolean isSame() default true;
}
