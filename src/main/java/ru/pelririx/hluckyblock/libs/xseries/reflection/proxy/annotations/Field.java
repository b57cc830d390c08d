/*
 * Declares a member-less method annotation retained at runtime, so code can find it on methods
 * through reflection.
 */
package ru.pelririx.hluckyblock.libs.xseries.reflection.proxy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Field {
}
