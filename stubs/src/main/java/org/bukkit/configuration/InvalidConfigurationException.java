// Stand-in for org.bukkit.configuration.InvalidConfigurationException (Paper API).
package org.bukkit.configuration;

/**
 * Only this constructor exists here; Bukkit's class also has no-argument, message-only and
 * cause-only ones.
 */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
