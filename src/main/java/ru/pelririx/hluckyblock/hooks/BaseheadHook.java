/*
 * Builds player-head items from Base64 texture strings without blocking the caller, and hands each
 * requester its own clone on the main thread. One future per string is cached in a 128-entry
 * least-recently-used map. On a miss it tries XSkull asynchronously; if that fails or yields no
 * head, it falls back to a Paper profile built on the main thread. Failed futures are evicted so a
 * later call retries, and after shutdown new requests are ignored and pending fallbacks fail.
 */
package ru.pelririx.hluckyblock.hooks;

import com.cryptomorin.xseries.profiles.builder.XSkull;
import com.cryptomorin.xseries.profiles.objects.Profileable;
import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

import ru.pelririx.hluckyblock.utils.ExceptionUtils;

public final class BaseheadHook {

    private static final int CACHE_SIZE = 128;

    private final JavaPlugin plugin;
    /**
     * Access order plus removeEldestEntry evicts the least recently used entry once a 129th is
     * added; LinkedHashMap isn't thread-safe, so every access holds the cache lock.
     */
    private final Map<String, CompletableFuture<ItemStack>> cache = new LinkedHashMap<>(CACHE_SIZE, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CompletableFuture<ItemStack>> eldest) {
            return size() > CACHE_SIZE;
        }
    };
    /**
     * Ensures the fallback warning is logged once per instance, not once per head.
     */
    private final AtomicBoolean fallbackWarningLogged = new AtomicBoolean();
    private volatile boolean shutdown;

    public BaseheadHook(JavaPlugin plugin) {
        this.plugin = Objects.requireNonNull(plugin);
    }

    public void createBase64Async(String base64, Consumer<ItemStack> callback) {
        if (shutdown || base64 == null || base64.isBlank() || callback == null) return;

        CompletableFuture<ItemStack> future = getOrCreateTemplate(base64);
        future.whenComplete((template, throwable) -> {
            if (throwable != null) {
                // The two-argument remove drops the entry only if it still maps to this failed
                // future, so a newer future for the same string stays.
                synchronized (cache) {
                    cache.remove(base64, future);
                }
                plugin.getLogger().warning("Не удалось создать Base64-голову: " + ExceptionUtils.message(throwable));
                return;
            }

            // Each callback gets a clone, so changes to it never reach the cached template.
            runSync(() -> callback.accept(template.clone()));
        });
    }

    public void shutdown() {
        shutdown = true;
        synchronized (cache) {
            cache.clear();
        }
    }

    private CompletableFuture<ItemStack> getOrCreateTemplate(String base64) {
        synchronized (cache) {
            return cache.computeIfAbsent(base64, this::createTemplate);
        }
    }

    private CompletableFuture<ItemStack> createTemplate(String base64) {
        CompletableFuture<ItemStack> result = new CompletableFuture<>();

        try {
            // Invalid Base64 fails the future here, before XSkull is called.
            Base64.getDecoder().decode(base64);
        } catch (IllegalArgumentException exception) {
            result.completeExceptionally(exception);
            return result;
        }

        try {
            XSkull.of(new ItemStack(Material.PLAYER_HEAD))
                    .profile(Profileable.detect(base64))
                    .applyAsync()
                    .whenComplete((item, throwable) -> {
                        // A null item, or one of another material, counts as a failure and goes to
                        // the fallback.
                        if (throwable == null && item != null && item.getType() == Material.PLAYER_HEAD) {
                            result.complete(item);
                            return;
                        }
                        completeFallback(result, base64, throwable);
                    });
        } catch (RuntimeException | LinkageError exception) {
            completeFallback(result, base64, exception);
        }

        return result;
    }

    private void completeFallback(CompletableFuture<ItemStack> result, String base64, Throwable xSkullError) {
        if (fallbackWarningLogged.compareAndSet(false, true)) {
            plugin.getLogger().warning(
                    "Ошибка XSkull; используется резервный профиль Paper/Authlib: "
                            + ExceptionUtils.message(xSkullError)
            );
        }

        // Passing the result lets runSync fail it when the plugin is disabled or scheduling fails,
        // instead of leaving it incomplete.
        runSync(() -> {
            try {
                ItemStack head = new ItemStack(Material.PLAYER_HEAD);
                SkullMeta meta = (SkullMeta) head.getItemMeta();
                if (!setSkullTexture(meta, base64)) {
                    throw new IllegalArgumentException("Некорректная Base64-текстура");
                }
                head.setItemMeta(meta);
                result.complete(head);
            } catch (Throwable throwable) {
                result.completeExceptionally(throwable);
            }
        }, result);
    }

    private void runSync(Runnable task) {
        runSync(task, null);
    }

    /**
     * Runs inline when already on the main thread and otherwise schedules the task; scheduling
     * errors with no future to fail are only logged, and not after shutdown.
     */
    private void runSync(Runnable task, CompletableFuture<?> pendingResult) {
        if (shutdown || !plugin.isEnabled()) {
            if (pendingResult != null) {
                pendingResult.completeExceptionally(new IllegalStateException("Плагин отключён"));
            }
            return;
        }

        if (Bukkit.isPrimaryThread()) {
            task.run();
            return;
        }

        try {
            plugin.getServer().getScheduler().runTask(plugin, task);
        } catch (RuntimeException exception) {
            if (pendingResult != null) {
                pendingResult.completeExceptionally(exception);
            } else if (!shutdown) {
                plugin.getLogger().warning("Не удалось запланировать callback Base64-головы: " + ExceptionUtils.message(exception));
            }
        }
    }

    private boolean setSkullTexture(SkullMeta meta, String base64) {
        if (meta == null || base64 == null || base64.isBlank()) return false;

        try {
            Base64.getDecoder().decode(base64);
            // A name-based UUID makes the same texture always produce the same profile id.
            UUID profileId = UUID.nameUUIDFromBytes(base64.getBytes(StandardCharsets.UTF_8));
            PlayerProfile profile = Bukkit.createProfile(profileId);
            profile.setProperty(new ProfileProperty("textures", base64));
            meta.setPlayerProfile(profile);
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }
}
