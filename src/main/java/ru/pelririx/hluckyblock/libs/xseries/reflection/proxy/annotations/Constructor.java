/*
 * Declares a member-less annotation for methods, kept at runtime so reflection can read it from a
 * method.
 */
package ru.pelririx.hluckyblock.libs.xseries.reflection.proxy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Constructor {
}
