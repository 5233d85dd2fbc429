/*
 * Runtime-retained field annotation for web submission settings, read through reflection; by
 * default the names are empty, isSame is true and isIgnore is false.
 */
package com.iflytek.elpmobile.data.rom;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * 用于webserver提交信息的字段的控制属性
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface WebProp {
	
	String name() default "";
	
	boolean isSame() default true;
	
	boolean isIgnore() default false;
	
	String reqname() default "";
}
