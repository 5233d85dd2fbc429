/*
 * Runtime-retained field marker whose isIgnore flag, false by default, can be read through
 * reflection.
 */
package com.iflytek.elpmobile.data.rom;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * 用于model字段的控制属性
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelProp {
	
	boolean isIgnore() default false;
}
