/*
 * Declares an annotation for types, kept at runtime for reflection, that carries one required int
 * value named line.
 */
package com.talvenix.mss.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LineNumber{
    int line();
}
