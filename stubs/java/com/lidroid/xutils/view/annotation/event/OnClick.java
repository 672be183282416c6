/*
 * Stand-in for xUtils' OnClick annotation (the library is not served by any registry):
 * marks a method(View) that ViewUtils.inject makes the click listener of each named view.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
