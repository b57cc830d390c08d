// Stand-in for org.bukkit.plugin.ServicesManager (Paper API): services by interface; registering
// one fires ServiceRegisterEvent.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.server.ServiceRegisterEvent;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    /**
     * Takes no ServicePriority, unlike Bukkit's register, which requires one; getRegistration then
     * gives the earliest registration for the class, not the highest-priority one.
     */
    public <T> void register(Class<T> service, T provider, Plugin plugin) {
        RegisteredServiceProvider<T> registration = new RegisteredServiceProvider<>(service, provider, plugin);
        providers.add(registration);
        Bukkit.getServer().getPluginManager().callEvent(new ServiceRegisterEvent(registration));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        for (RegisteredServiceProvider<?> registration : providers) {
            if (registration.getService() == service) {
                return (RegisteredServiceProvider<T>) registration;
            }
        }
        return null;
    }

    public void unregisterAll(Plugin plugin) {
        // Fires no ServiceUnregisterEvent, unlike Bukkit's unregisterAll.
        providers.removeIf(registration -> registration.getPlugin() == plugin);
    }
}
