/*
 * Declares a runtime annotation for types and methods that carries an array of ReflectName entries
 * in value(); ApiStatus.Internal marks it as internal API, not meant for outside callers.
 */
package ru.pelririx.hluckyblock.libs.xseries.reflection.proxy.annotations;

import com.cryptomorin.xseries.reflection.proxy.annotations.ReflectName;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.ApiStatus;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@ApiStatus.Internal
public @interface ReflectNames {
    ReflectName[] value();
}
