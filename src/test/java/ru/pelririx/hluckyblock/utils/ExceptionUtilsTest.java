/*
 * Checks that ExceptionUtils.message unwraps wrapper exceptions down to the innermost cause and
 * writes it as the class name plus any message.
 */
package ru.pelririx.hluckyblock.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

/**
 * The text behind the hook warnings names what failed, through wrappers and without messages.
 */
class ExceptionUtilsTest {
    @Test
    void namesTheRealCauseEvenWithoutAMessage() {
        assertEquals("java.lang.IllegalStateException",
                ExceptionUtils.message(new CompletionException(new IllegalStateException())));
        // Three wrapper levels, one of them an InvocationTargetException, unwrap down to the
        // NoClassDefFoundError.
        assertEquals("java.lang.NoClassDefFoundError: com/sk89q/worldguard/WorldGuard",
                ExceptionUtils.message(new ExecutionException(new RuntimeException(
                        new InvocationTargetException(new NoClassDefFoundError("com/sk89q/worldguard/WorldGuard"))))));
        // An exception with its own message is reported itself, not its cause.
        assertEquals("java.lang.IllegalArgumentException: bad texture",
                ExceptionUtils.message(new IllegalArgumentException("bad texture", new IllegalStateException())));
        // null gives a fixed fallback text.
        assertEquals("неизвестная ошибка", ExceptionUtils.message(null));
    }
}
