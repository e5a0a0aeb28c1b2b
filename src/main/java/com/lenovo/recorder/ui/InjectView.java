/*
 * Runtime field annotation giving a view id to inject and an optional no-argument method name to
 * run on click.
 */
package com.lenovo.recorder.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	int id();
	String click() default "";
}
