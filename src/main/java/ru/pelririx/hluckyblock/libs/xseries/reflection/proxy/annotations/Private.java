/*
 * Declares a member-less annotation for methods and fields, retained at runtime so reflection can
 * check for it.
 */
package ru.pelririx.hluckyblock.libs.xseries.reflection.proxy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Private {}
