/*
 * Declares a runtime annotation for types and methods that holds an array of MappedMinecraftName
 * entries, which reflection reads through its value() element.
 */
package ru.pelririx.hluckyblock.libs.xseries.reflection.proxy.annotations;

import com.cryptomorin.xseries.reflection.proxy.annotations.MappedMinecraftName;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MappedMinecraftNames {
    MappedMinecraftName[] value();
}
