package ru.pelririx.hluckyblock.hologram;

import java.util.List;

import org.bukkit.Location;

/**
 * Единый интерфейс hologram-движка.
 */
public interface ProviderHologramHook {

    /**
     * Registers the hologram under name; implementations may treat name as the key that later
     * update and remove calls use.
     */
    void createHologram(String name, Location location, List<String> lines);

    void updateHologram(String name, List<String> lines);

    /**
     * Unknown or blank names should be ignored rather than rejected.
     */
    void removeHologram(String name);

    /** Удаляет все зарегистрированные плагином голограммы. */
    void removeAll();

    /**
     * Удаляет "осиротевшие" голограммы прошлых сессий. Должен быть вызван при
     * старте плагина, пока внутренняя карта голограмм ещё пуста — иначе отметит
     * как "осиротевшие" и собственные, только что созданные, голограммы.
     */
    void removeOrphans();

    /**
     * Создаёт голограмму с заданным вертикальным смещением над центром блока.
     * Движки с поддержкой смещения переопределяют метод;
     * остальные — fallback на этот вызов без смещения.
     */
    default void createHologram(String name, Location location, List<String> lines, double heightOffset) {
        // The offset is dropped here, so engines without an override place every hologram at their
        // own default height.
        createHologram(name, location, lines);
    }
}
