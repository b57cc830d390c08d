/*
 * Declares a member-less annotation for types and methods, retained at runtime so reflection can
 * detect its presence.
 */
package ru.pelririx.hluckyblock.libs.xseries.reflection.proxy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Final {}
