/*
 * Covers the choice of locale and strict loading. With no data folder, the first start writes
 * locale.yml with an empty locale and the plugin answers only reload. That reload copies the
 * chosen language's files, writes .locale and deletes locale.yml. An existing data folder without
 * .locale counts as a later start and takes Russian. The parameterized test breaks one value in
 * one file and expects the enable to fail, with a message naming the file and the path.
 */
package ru.pelririx.hluckyblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Jobs 1 to 3: the first start, picking the language and later starts with strict loading.
 */
class LocaleTest extends StandInTest {
    @Test
    void firstStartWritesLocaleFileAndAnswersOnlyReload() throws Exception {
        // No data folder exists yet, so this is the first start.
        start();

        assertTrue(Files.readString(data("locale.yml")).contains("locale: \"\""));
        assertTrue(printed("Создан locale.yml"));
        console("hluckyblock start");
        assertTrue(printed("[console] hLuckyBlock: укажи в locale.yml locale ru или en"));
        // The plugin stays enabled while it waits for a locale.
        assertTrue(plugin().isEnabled());
    }

    @Test
    void pickingALanguageInstallsItsFilesAndStartsTheRuntime() throws Exception {
        start();
        String messages = Files.readString(PLUGIN.toPath().resolve("locale/en/messages.yml"));
        // messages.yml is already present with an edited line; seeing "Kept." after install shows
        // that existing files are not overwritten.
        Files.writeString(data("messages.yml"), messages.replace("Configuration reloaded.", "Kept."));
        // The value is trimmed and case is ignored, so " EN " picks en.
        Files.writeString(data("locale.yml"), "locale: \" EN \"\n");

        console("hluckyblock reload");

        assertEquals("en", Files.readString(data(".locale")));
        assertFalse(Files.exists(data("locale.yml")));
        // config.yml was absent, so it is copied byte for byte from the English set.
        assertEquals(Files.readString(PLUGIN.toPath().resolve("locale/en/config.yml")), Files.readString(data("config.yml")));
        assertTrue(printed("[console] hLuckyBlock: локаль загружена, плагин запущен."));
        console("hluckyblock reload");
        assertTrue(printed("[console] [LuckyBlock] Kept."));
    }

    @Test
    void emptyOrUnknownLocaleAsksAgain() throws Exception {
        start();
        console("hluckyblock reload");
        // An empty locale and the unsupported de both ask again, and .locale is never written.
        assertTrue(printed("Локаль не выбрана"));
        assertTrue(printed("[console] hLuckyBlock: укажи локаль и снова выполни /hluckyblock reload."));

        Files.writeString(data("locale.yml"), "locale: de\n");
        console("hluckyblock reload");
        assertTrue(printed("Неподдерживаемая локаль de"));
        assertEquals(2, count("укажи локаль и снова"));
        assertFalse(Files.exists(data(".locale")));
    }

    @Test
    void laterStartWithoutChoiceUsesRussianAndRegistersEverything() throws Exception {
        // An empty data folder that already exists is taken as a later start with no choice made,
        // which picks ru.
        Files.createDirectories(data(""));
        start();

        assertEquals("ru", Files.readString(data(".locale")));
        assertEquals(Files.readString(PLUGIN.toPath().resolve("locale/ru/blocks.yml")), Files.readString(data("blocks.yml")));
        console("hluckyblock");
        assertTrue(printed("[console] [LuckyBlock] Команды:"));
        join("Steve", false);
        console("papi parse Steve count=%hluckyblock_count%");
        assertTrue(printed("count=0"));
    }

    /**
     * Each row gives the file, the text to replace, its replacement and a fragment of the expected
     * error. Replacing with '' removes a required key, 3.5 is not whole, 0 is not above zero, .nan
     * is not finite and 1.5 lies outside 0 to 1. Renaming the sponge key breaks its material in
     * blocks.yml and leaves actions.blocks.sponge missing in actions.yml, and "messages: [" is not
     * valid YAML.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "config.yml   | 'timeToSpawn: 50'          | ''                           | config.yml: путь 'settings.timeToSpawn' должен содержать обязательное значение",
        "config.yml   | 'minimumDistance: 3'       | 'minimumDistance: 3.5'       | config.yml: путь 'settings.spawn.minimumDistance' должен содержать целое число",
        "config.yml   | '\"GLASS*\"'               | '\"*_INGOT\"'                | существующий шаблон материала: *_INGOT",
        "config.yml   | 'count: 5'                 | 'count: 0'                   | config.yml: путь 'settings.limit.count' должен содержать целое число больше нуля",
        "blocks.yml   | 'hologramY: 1.5'           | 'hologramY: .nan'            | blocks.yml: путь 'blocks.sponge.hologramY' должен содержать конечное число",
        "blocks.yml   | 'chance: 0.5'              | 'chance: 1.5'                | blocks.yml: путь 'blocks.sponge.chance' должен содержать число от 0 до 1",
        "blocks.yml   | 'sponge:'                  | 'diamond:'                   | blocks.yml: путь 'blocks.diamond' должен содержать материал блока",
        "actions.yml  | '    sponge:'              | '    wet_sponge:'             | actions.yml: путь 'actions.blocks.sponge' должен содержать обязательное значение",
        "messages.yml | 'messages:'                | 'messages: ['                | Не удалось строго загрузить messages.yml",
    })
    void malformedValueStopsTheStartNamingFileAndPath(String file, String from, String to, String error) throws Exception {
        install("en");
        edit(file, from, to);
        start();

        // The server logs its enable failure and the plugin ends disabled.
        assertTrue(printed("Error occurred while enabling hLuckyBlock"));
        assertTrue(printed(error), error);
        assertFalse(plugin().isEnabled());
    }
}
