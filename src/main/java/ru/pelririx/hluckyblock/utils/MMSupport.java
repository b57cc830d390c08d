/*
 * Turns MiniMessage markup into Adventure components with italic forced off unless the markup sets
 * it. Results are memoized in a bounded, lock-guarded LRU cache.
 */
package ru.pelririx.hluckyblock.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

public final class MMSupport {

    private static final int CACHE_SIZE = 1024;
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
    private static final Component EMPTY_COMPONENT = Component.empty()
            .decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    /**
     * Access order combined with removeEldestEntry drops the least recently used entry once the
     * cache exceeds 1024.
     */
    private static final Map<String, Component> COMPONENT_CACHE = new LinkedHashMap<>(CACHE_SIZE, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Component> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    public static Component component(String text) {
        // Null and empty text share one non-italic empty component and are never cached.
        if (text == null || text.isEmpty()) {
            return EMPTY_COMPONENT;
        }

        synchronized (COMPONENT_CACHE) {
            Component cached = COMPONENT_CACHE.get(text);
            if (cached != null) {
                return cached;
            }
        }

        // Parsing runs outside the lock so slow deserialization does not block other callers; the
        // second lookup keeps whichever result was stored first when two threads parse the same
        // text.
        Component parsed = withoutDefaultItalic(MINI_MESSAGE.deserialize(text));
        synchronized (COMPONENT_CACHE) {
            Component cached = COMPONENT_CACHE.get(text);
            if (cached != null) {
                return cached;
            }

            COMPONENT_CACHE.put(text, parsed);
            return parsed;
        }
    }

    private static Component withoutDefaultItalic(Component component) {
        // decorationIfAbsent keeps an italic set explicitly by the markup; only an unset italic
        // becomes false.
        return component.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
