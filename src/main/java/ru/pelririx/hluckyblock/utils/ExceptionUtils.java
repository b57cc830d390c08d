/*
 * Builds a one-line description of a throwable for log warnings, after peeling wrapper layers down
 * to the throwable that names the failure.
 */
package ru.pelririx.hluckyblock.utils;

import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

public final class ExceptionUtils {
    /**
     * Text for a warning about what failed. Wrappers are unwrapped down to the real cause:
     * CompletionException and ExecutionException, and any throwable without a message of its own
     * or whose message is only its cause's text. The cause's class name always leads, so a
     * throwable without any message still names what failed.
     */
    public static String message(Throwable throwable) {
        if (throwable == null) {
            return "неизвестная ошибка";
        }

        Throwable cause = throwable;
        // The cause != cause test stops on a throwable that reports itself as its own cause. For
        // example, a CompletionException wrapping an IOException with the message "disk full"
        // yields "java.io.IOException: disk full".
        while (cause.getCause() != null && cause.getCause() != cause
            && (cause instanceof CompletionException
                || cause instanceof ExecutionException
                || cause.getMessage() == null
                || cause.getMessage().equals(cause.getCause().toString()))) {
            cause = cause.getCause();
        }

        return cause.toString();
    }
}
