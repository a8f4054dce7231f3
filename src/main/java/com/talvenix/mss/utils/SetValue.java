/*
 * Marks fields, and keeps the mark at runtime so it can be read by reflection.
 */
package com.talvenix.mss.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value=ElementType.FIELD)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface SetValue {

}
