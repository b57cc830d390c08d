/*
 * Decides which language's default files the plugin installs into its data folder. On the first
 * run it creates the folder, writes a locale.yml template with an empty locale and reports not
 * ready. Once a supported code is filled in, the code is stored in .locale, locale.yml is deleted,
 * and the missing config, blocks, actions and messages files are copied from the jar's
 * locale/<code>/ folder. Later starts read .locale and fall back to ru when it is absent. When not
 * ready on enable, it passes itself to BootstrapUtils.register, and file errors surface as
 * IllegalStateException.
 */
package ru.pelririx.hluckyblock.managers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;

import ru.pelririx.hluckyblock.Main;
import ru.pelririx.hluckyblock.utils.BootstrapUtils;

public final class LocaleManager {
    private static final String DEFAULT_LOCALE = "ru";
    private static final Set<String> SUPPORTED_LOCALES = Set.of(DEFAULT_LOCALE, "en");
    /**
     * Only these files are copied, and each one is skipped when it already exists in the data
     * folder.
     */
    private static final List<String> RESOURCES = List.of(
        "config.yml",
        "blocks.yml",
        "actions.yml",
        "messages.yml"
    );

    private final Main plugin;

    public LocaleManager(final Main plugin) {
        this.plugin = plugin;
    }

    public boolean prepareOnEnable() {
        // Checked before createDataFolder, which would otherwise make the folder exist and hide a
        // first run.
        boolean firstRun = !this.plugin.getDataFolder().exists();

        this.createDataFolder();

        boolean ready = false;

        // A first run always returns false, because the template's empty locale cannot be
        // activated yet.
        if(firstRun) {
            this.writeChoiceFile();
            this.plugin.getLogger().info(this.systemMessage("createdLocaleFile"));
        }else {
            ready = this.loadSelectedLocale();
        }

        if(!ready)
            BootstrapUtils.register(this.plugin, this);

        return ready;
    }

    /**
     * Resolves the locale the same way as on enable, but writes no template and does no bootstrap
     * registration.
     */
    public boolean reload() {
        this.createDataFolder();
        return this.loadSelectedLocale();
    }

    public String systemMessage(final String key) {
        // An unknown key is returned unchanged; callers substitute placeholders such as {locale},
        // {resource} and {path} themselves.
        return switch(key) {
            case "createdLocaleFile" -> "Создан locale.yml. Укажи locale: ru или en, затем выполни /hluckyblock reload или перезапусти сервер.";
            case "localeNotSelected" -> "Локаль не выбрана. Укажи в locale.yml значение ru или en.";
            case "unsupportedLocale" -> "Неподдерживаемая локаль {locale}. Используй ru или en.";
            case "localeSetRequired" -> "hLuckyBlock: укажи в locale.yml locale ru или en, затем выполни /hluckyblock reload.";
            case "localeSetRequiredAgain" -> "hLuckyBlock: укажи локаль и снова выполни /hluckyblock reload.";
            case "localeLoaded" -> "hLuckyBlock: локаль загружена, плагин запущен.";
            case "localeResourceMissing" -> "Файл локали не найден: {resource}";
            case "localeResourceSaveFailed" -> "Не удалось сохранить файл локали: {resource}";
            case "localeFileSaveFailed" -> "Не удалось сохранить файл локали.";
            case "localeFileReadFailed" -> "Не удалось прочитать файл локали.";
            case "localeChoiceDeleteFailed" -> "Не удалось удалить locale.yml после установки локали.";
            case "pluginFolderCreateFailed" -> "Не удалось создать папку плагина: {path}";
            default -> key;
        };
    }

    private boolean loadSelectedLocale() {
        // A present locale.yml overrides any stored code. Example: with only .locale containing
        // "en", en is activated; with neither file, ru is written to .locale and activated.
        if(this.choiceFile().isFile())
            return this.installSelectedLocale();

        if(!this.installedLocaleFile().isFile()) {
            this.writeInstalledLocale(DEFAULT_LOCALE);
            return this.activateLocale(DEFAULT_LOCALE);
        }

        return this.activateLocale(this.readInstalledLocale());
    }

    private boolean installSelectedLocale() {
        final YamlConfiguration choice = YamlConfiguration.loadConfiguration(this.choiceFile());
        // A missing key and an empty value both give an empty string; the code is trimmed and
        // lowercased, so " EN " becomes "en".
        final String selectedLocale = choice.getString("locale", "").trim().toLowerCase(Locale.ROOT);

        if(selectedLocale.isEmpty()) {
            this.plugin.getLogger().info(this.systemMessage("localeNotSelected"));
            return false;
        }

        // An unsupported code such as "de" leaves both locale.yml and .locale unchanged and
        // reports not ready.
        if(!SUPPORTED_LOCALES.contains(selectedLocale)) {
            this.plugin.getLogger().warning(
                this.systemMessage("unsupportedLocale").replace("{locale}", selectedLocale)
            );
            return false;
        }

        // The code is written to .locale before locale.yml is deleted, so it is already saved if
        // the deletion throws.
        this.writeInstalledLocale(selectedLocale);
        this.deleteChoiceFile();
        return this.activateLocale(selectedLocale);
    }

    private boolean activateLocale(final String locale) {
        // Rechecked here because a code read from .locale can hold any text the file contains.
        if(!SUPPORTED_LOCALES.contains(locale)) {
            this.plugin.getLogger().warning(
                this.systemMessage("unsupportedLocale").replace("{locale}", locale)
            );
            return false;
        }

        for(String resource : RESOURCES)
            this.copyMissingResource(locale, resource);

        return true;
    }

    private void copyMissingResource(final String locale, final String targetName) {
        final File target = new File(this.plugin.getDataFolder(), targetName);

        // Existing files are kept, so user edits survive reloads and a locale change only fills in
        // files that are missing.
        if(target.isFile()) return;

        // Example: locale "en" with "blocks.yml" resolves to locale/en/blocks.yml inside the
        // plugin jar.
        final String resourcePath = "locale/" + locale + "/" + targetName;

        // Try-with-resources accepts a null stream and simply skips closing it; the
        // IllegalStateException thrown for it is not caught by the IOException handler below.
        try(InputStream input = this.plugin.getResource(resourcePath)) {
            if(input == null) {
                throw new IllegalStateException(
                    this.systemMessage("localeResourceMissing").replace("{resource}", resourcePath)
                );
            }

            Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }catch(IOException exception) {
            throw new IllegalStateException(
                this.systemMessage("localeResourceSaveFailed").replace("{resource}", resourcePath),
                exception
            );
        }
    }

    private String readInstalledLocale() {
        try {
            // Trimmed and lowercased like locale.yml input, so a trailing newline or capital
            // letters still match a supported code.
            return Files.readString(this.installedLocaleFile().toPath(), StandardCharsets.UTF_8)
                .trim()
                .toLowerCase(Locale.ROOT);
        }catch(IOException exception) {
            throw new IllegalStateException(this.systemMessage("localeFileReadFailed"), exception);
        }
    }

    private void writeChoiceFile() {
        // installSelectedLocale treats this empty locale value as not yet selected.
        String content = """
            # Available locales: ru, en
            # Set the locale and run /hluckyblock reload or restart the server
            locale: ""
            """;

        try {
            Files.writeString(this.choiceFile().toPath(), content, StandardCharsets.UTF_8);
        }catch(IOException exception) {
            throw new IllegalStateException(this.systemMessage("localeFileSaveFailed"), exception);
        }
    }

    private void writeInstalledLocale(final String locale) {
        try {
            Files.writeString(this.installedLocaleFile().toPath(), locale, StandardCharsets.UTF_8);
        }catch(IOException exception) {
            throw new IllegalStateException(this.systemMessage("localeFileSaveFailed"), exception);
        }
    }

    private void deleteChoiceFile() {
        try {
            Files.deleteIfExists(this.choiceFile().toPath());
        }catch(IOException exception) {
            throw new IllegalStateException(this.systemMessage("localeChoiceDeleteFailed"), exception);
        }
    }

    private void createDataFolder() {
        final File folder = this.plugin.getDataFolder();

        // mkdirs also creates missing parent folders; a false result with no folder present means
        // creation failed.
        if(folder.exists() || folder.mkdirs())
            return;

        throw new IllegalStateException(
            this.systemMessage("pluginFolderCreateFailed").replace("{path}", folder.getAbsolutePath())
        );
    }

    private File choiceFile() {
        return new File(this.plugin.getDataFolder(), "locale.yml");
    }

    private File installedLocaleFile() {
        // Holds only the installed locale code as plain UTF-8 text, as written by
        // writeInstalledLocale.
        return new File(this.plugin.getDataFolder(), ".locale");
    }
}
