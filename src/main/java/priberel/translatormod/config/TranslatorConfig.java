/*
 * Holds the mod's user settings as a lazily created singleton, stored as pretty-printed JSON in
 * the Fabric config directory, while the API key is kept apart in an encrypted secret file.
 * getInstance triggers load, which parses the JSON, pulls out any plain apiKey entry by hand,
 * binds the rest with Gson, then runs initializeSecretStore, validate and loadApiKey in that
 * order. The rule and ignore-word helpers and a successful setApiKey call save after a change, and
 * save re-serialises the whole object. Collections are wrapped in synchronized views and most
 * scalar settings are volatile so other threads can read them, while save and setApiKey
 * synchronize on the instance.
 */
package priberel.translatormod.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

import priberel.translatormod.config.encryption.ApiKeySecretStore;
import priberel.translatormod.config.encryption.EncryptionNotice;
import priberel.translatormod.config.encryption.SecretStoreResult;

public class TranslatorConfig {
    /**
     * Matches a complete quoted "apiKey": "..." entry, including escaped characters inside the
     * string and a trailing comma, so the key can be cut out of a corrupted file before it is kept
     * as a backup.
     */
    private static final Pattern LEGACY_API_KEY_FIELD =
            Pattern.compile("(?s)\\\"apiKey\\\"\\s*:\\s*\\\"(?:\\\\.|[^\\\"\\\\])*\\\"\\s*,?");
    /**
     * Catches apiKey entries the first pattern cannot match, such as an unterminated string, by
     * removing everything from the key name to the end of that line.
     */
    private static final Pattern MALFORMED_LEGACY_API_KEY_FIELD =
            Pattern.compile("(?s)\\\"apiKey\\\"\\s*:.*?(?=\\R|$)");
    /**
     * Gson skips transient fields, so apiKey, legacyApiKeyFallback and secretStore never reach the
     * JSON through this serialiser.
     */
    private static final Gson GSON =
            new GsonBuilder().setPrettyPrinting().create();

    private static final Path CONFIG_PATH =
            FabricLoader.getInstance().getConfigDir()
                    .resolve("translatormod.json");
    /**
     * Holds the encrypted key as KEY=VALUE lines, written and read by ApiKeySecretStore.
     */
    private static final Path SECRET_PATH =
            FabricLoader.getInstance().getConfigDir()
                    .resolve("translatormod.env");

    /**
     * Guarded by the synchronized getInstance; it stays null until the first call.
     */
    private static TranslatorConfig instance;

    // ── Fields ────────────────────────────────────────────────────────────

    public volatile boolean enabled = false;
    /** The key is never serialized by Gson because it lives in the encrypted secret store. */
    public transient volatile String apiKey = "";
    /**
     * Plain-text key that could not be moved into the secret store; while it is non-blank, save
     * writes it back as "apiKey" so the key survives a restart.
     */
    private transient String legacyApiKeyFallback = "";
    /**
     * Created by initializeSecretStore during load; methods that use it assume load has already
     * run.
     */
    private transient ApiKeySecretStore secretStore;

    /** sourceLang (UPPER) → targetLang (UPPER). "AUTO" = translate all. */
    public Map<String, String> rules =
            Collections.synchronizedMap(new LinkedHashMap<>());

    public volatile boolean translateTooltips = true;
    public volatile boolean translateSystemMessages = true;
    public volatile boolean showWaitMessage = true;

    /** Ignore word list. Case-insensitive full match. */
    public List<String> ignoreWords =
            Collections.synchronizedList(new ArrayList<>());

    /** /tr コマンドの翻訳先言語のデフォルト値。 */
    public volatile String trTargetLang = "EN-US";

    /** Hypixel モード。 */
    public volatile boolean hypixelMode = false;

    // Hypixel チャンネルごとの送信モード (AUTO / CLICK / OFF)
    public String hypixelParty = "AUTO";
    public String hypixelGuild = "AUTO";
    public String hypixelDM = "CLICK";
    /**
     * All-chat may not be OFF; validate turns OFF or any unknown value into CLICK.
     */
    public String hypixelAllChat = "CLICK";

    /** 受信メッセージの翻訳先言語 */
    public String receiveTargetLang = "JA";

    /** Minecraft language file selection. */
    public String uiLanguage = "AUTO";

    // ── Valid language codes (source of truth — UPPERCASE only) ───────────
    private static final Set<String> VALID_LANGS = Set.of(
            "AR",
            "BG",
            "CS",
            "DA",
            "DE",
            "EL",
            "EN",
            "EN-GB",
            "EN-US",
            "ES",
            "ET",
            "FI",
            "FR",
            "HU",
            "ID",
            "IT",
            "JA",
            "KO",
            "LT",
            "LV",
            "NB",
            "NL",
            "PL",
            "PT",
            "PT-BR",
            "PT-PT",
            "RO",
            "RU",
            "SK",
            "SL",
            "SV",
            "TR",
            "UK",
            "ZH-HANS",
            "ZH-HANT",
            "TH",
            "VI",
            "AUTO",
            "JA_JP",
            "EN_US",
            "ZH_HANS",
            "FR_FR",
            "ES_ES",
            "PT_BR",
            "KO_KR",
            "TH_TH",
            "DE_DE",
            "VI_VN");

    /** Returns true if {@code lang} is a recognised Minecraft/DeepL language code (case-insensitive). */
    public static boolean isValidLang(String lang) {
        // Trims and upper-cases with Locale.ROOT before the lookup, so " ja_jp " matches "JA_JP";
        // null and blank input are rejected without touching the set.
        return lang != null && !lang.isBlank()
                && VALID_LANGS.contains(lang.trim().toUpperCase(Locale.ROOT));
    }

    // ── Singleton ─────────────────────────────────────────────────────────

    private TranslatorConfig() {
    }

    /**
     * Synchronized so only one load runs; the first call does file I/O and may write both the
     * config and the secret file.
     */
    public static synchronized TranslatorConfig getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    // ── Load ──────────────────────────────────────────────────────────────

    private static TranslatorConfig load() {
        String legacyApiKey = "";
        TranslatorConfig loaded = null;
        // With no file, loaded stays null and defaults are used, and they are written out further
        // down.
        if (Files.exists(CONFIG_PATH)) {
            try (Reader r = Files.newBufferedReader(CONFIG_PATH)) {
                JsonElement root = JsonParser.parseReader(r);
                // A root that is not an object, such as an array, is treated like any other parse
                // failure and sent to the backup path.
                if (!root.isJsonObject()) throw new IllegalStateException("Config root is not an object");
                JsonObject obj = root.getAsJsonObject();
                // apiKey is transient, so Gson would skip it; it is read by hand here, and a
                // non-string value throws into the corruption path.
                if (obj.has("apiKey") && !obj.get("apiKey").isJsonNull()) {
                    legacyApiKey = obj.get("apiKey").getAsString().trim();
                }
                // Keys absent from the file keep their field-initializer defaults; an explicit
                // JSON null replaces them with null, which validate repairs.
                loaded = GSON.fromJson(obj, TranslatorConfig.class);
            } catch (Exception e) {
                System.err.println("[TranslatorMod] Failed to load config: " + e.getMessage());
                backupCorruptedConfig();
            }
        }
        if (loaded == null) loaded = new TranslatorConfig();
        // Order matters: the store must exist before loadApiKey, and validate must normalise the
        // fields before loadApiKey's possible save writes them out.
        loaded.initializeSecretStore();
        loaded.validate();
        loaded.loadApiKey(legacyApiKey);
        // The file is absent either on first run or because backupCorruptedConfig moved it away;
        // if loadApiKey already saved, this step is skipped.
        if (!Files.exists(CONFIG_PATH)) loaded.save();
        return loaded;
    }

    private void initializeSecretStore() {
        if (secretStore == null) secretStore = new ApiKeySecretStore(SECRET_PATH);
    }

    /**
     * Prefers the encrypted store; a leftover plain key is migrated into it or kept as a fallback,
     * and any problem is reported as an EncryptionNotice.
     */
    private void loadApiKey(String legacyApiKey) {
        SecretStoreResult result = secretStore.load();
        if (result.status() == SecretStoreResult.Status.LOADED) {
            apiKey = result.secret().trim();
            // The store already holds the key, so this save rewrites the JSON without the old
            // plain apiKey because the fallback is still blank.
            if (!legacyApiKey.isBlank()) save();
            return;
        }
        if (!legacyApiKey.isBlank()) {
            apiKey = legacyApiKey;
            legacyApiKeyFallback = legacyApiKey;
            // Only an absent or unreadable secret file is overwritten with the legacy key; with
            // DEVICE_ID_UNAVAILABLE no save is attempted.
            if (result.status() == SecretStoreResult.Status.MISSING
                    || result.status() == SecretStoreResult.Status.INVALID) {
                SecretStoreResult repaired = secretStore.save(legacyApiKey);
                if (repaired.status() == SecretStoreResult.Status.SAVED) {
                    // Migration succeeded: clearing the fallback makes the following save drop the
                    // plain key from the JSON.
                    legacyApiKeyFallback = "";
                    save();
                    return;
                }
            }
            // The notice depends on the load status, not on the repair result, so an INVALID store
            // whose repair failed reports the legacy fallback.
            EncryptionNotice.enqueue(result.status() == SecretStoreResult.Status.DEVICE_ID_UNAVAILABLE
                    ? "translatormod.security.device_id_unavailable" : "translatormod.security.legacy_fallback");
            return;
        }
        // Without a legacy key, a missing store stays silent and apiKey keeps its empty default.
        if (result.status() == SecretStoreResult.Status.DEVICE_ID_UNAVAILABLE) {
            EncryptionNotice.enqueue("translatormod.security.device_id_unavailable");
        } else if (result.status() == SecretStoreResult.Status.INVALID) {
            EncryptionNotice.enqueue("translatormod.security.decrypt_failed");
        }
    }

    /**
     * Rewrites the config in place without its apiKey entries before renaming it to .bak, so the
     * plain key does not survive in the backup; only IOException is caught and logged.
     */
    private static void backupCorruptedConfig() {
        try {
            Path bak = CONFIG_PATH.resolveSibling(CONFIG_PATH.getFileName() + ".bak");
            String raw = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
            raw = LEGACY_API_KEY_FIELD.matcher(raw).replaceAll("");
            raw = MALFORMED_LEGACY_API_KEY_FIELD.matcher(raw).replaceAll("");
            Files.writeString(CONFIG_PATH, raw, StandardCharsets.UTF_8);
            Files.move(CONFIG_PATH, bak, StandardCopyOption.REPLACE_EXISTING);
            System.err.println("[TranslatorMod] Corrupted config sanitized and moved to " + bak);
        } catch (IOException e) {
            System.err.println("[TranslatorMod] Failed to backup corrupted config: " + e.getMessage());
        }
    }

    // ── Validate (called on load) ─────────────────────────────────────────

    private static final Set<String> VALID_CHANNEL_MODES = Set.of("AUTO", "CLICK", "OFF");

    /**
     * Lower-case names; validate lower-cases uiLanguage before checking, so "JA_JP" passes and is
     * kept exactly as written.
     */
    private static final Set<String> VALID_UI_LANGUAGES = Set.of(
            "AUTO", "ja_jp", "en_us", "zh_hans", "fr_fr", "es_es", "pt_br", "ko_kr", "th_th", "de_de", "vi_vn");

    /**
     * Gson fills the collections with its own plain instances, so both are copied into fresh
     * synchronized wrappers around insertion-ordered types.
     */
    private void validate() {
        if (apiKey == null)  apiKey = "";
        if (rules == null)   rules = Collections.synchronizedMap(new LinkedHashMap<>());
        else rules = Collections.synchronizedMap(new LinkedHashMap<>(rules));
        if (ignoreWords == null) ignoreWords = Collections.synchronizedList(new ArrayList<>());
        else ignoreWords = Collections.synchronizedList(new ArrayList<>(ignoreWords));
        apiKey = apiKey.trim();

        // 新しい言語コード体系（ JA / EN-US 等）で後方互換（ ja_jp 等）を維持
        if (!isValidLang(receiveTargetLang)) receiveTargetLang = "JA";
        // Same fallback as receiveTargetLang: a null, blank or unknown code becomes the default
        // shown.
        if (!isValidLang(trTargetLang)) trTargetLang = "EN-US";
        // "AUTO" lower-cases to "auto", which the set does not hold, so it is reassigned "AUTO"
        // and ends up unchanged.
        if (uiLanguage == null || !VALID_UI_LANGUAGES.contains(uiLanguage.toLowerCase(Locale.ROOT))) {
            uiLanguage = "AUTO";
        }

        // AUTO / CLICK / OFF 以外の値を正規化（ AllChat は OFF 不可）
        // Set.of rejects contains(null), so an explicit JSON null is caught first.
        if (hypixelParty == null || !VALID_CHANNEL_MODES.contains(hypixelParty))   hypixelParty = "AUTO";
        if (hypixelGuild == null || !VALID_CHANNEL_MODES.contains(hypixelGuild))   hypixelGuild = "AUTO";
        if (hypixelDM == null || !VALID_CHANNEL_MODES.contains(hypixelDM))         hypixelDM    = "CLICK";
        // Example: "OFF" is a valid mode in general but is replaced here, so all-chat ends as AUTO
        // or CLICK only.
        if (hypixelAllChat == null || !VALID_CHANNEL_MODES.contains(hypixelAllChat) || "OFF".equals(hypixelAllChat)) hypixelAllChat = "CLICK";
    }

    // ── API Key ───────────────────────────────────────────────────────────

    public synchronized boolean setApiKey(String key) {
        // Returns true only when the store matches the request; null or blank input deletes the
        // stored key instead of saving it.
        key = key == null ? "" : key.trim();
        if (key.isEmpty()) {
            // When the delete fails, the in-memory key and the JSON are left untouched.
            boolean deleted = secretStore.delete();
            if (!deleted) {
                EncryptionNotice.enqueue("translatormod.security.save_failed");
                return false;
            }
            apiKey = "";
            legacyApiKeyFallback = "";
            save();
            return true;
        }
        SecretStoreResult result = secretStore.save(key);
        // The key is set in memory even when storing fails, so it works for this session without
        // being persisted; an earlier fallback then stays in the JSON.
        apiKey = key;
        if (result.status() == SecretStoreResult.Status.SAVED) {
            legacyApiKeyFallback = "";
            save();
            return true;
        }
        EncryptionNotice.enqueue(result.status() == SecretStoreResult.Status.DEVICE_ID_UNAVAILABLE
                ? "translatormod.security.device_id_unavailable" : "translatormod.security.save_failed");
        return false;
    }

    // ── Save ──────────────────────────────────────────────────────────────

    /**
     * Writes config atomically: first to a .tmp file, then renames.
     * On success, replaces translatormod.json with the new content.
     */
    public synchronized void save() {
        // Errors are only logged, so callers get no signal that a write failed.
        try {
            Path tmp = CONFIG_PATH.resolveSibling(CONFIG_PATH.getFileName() + ".tmp");
            Files.createDirectories(CONFIG_PATH.getParent());
            // Round-trips through a JSON tree so apiKey can be added or removed before writing; it
            // appears only while a fallback key is held.
            JsonObject json = JsonParser.parseString(GSON.toJson(this)).getAsJsonObject();
            if (legacyApiKeyFallback.isBlank()) json.remove("apiKey");
            else json.addProperty("apiKey", legacyApiKeyFallback);
            try (Writer w = Files.newBufferedWriter(tmp)) {
                GSON.toJson(json, w);
            }
            // Readers see either the old file or the new one; if the move fails, the old config
            // and the .tmp file remain and the error is logged.
            Files.move(tmp, CONFIG_PATH,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            System.err.println("[TranslatorMod] Failed to save config: " + e.getMessage());
        }
    }

    // ── Rule helpers ──────────────────────────────────────────────────────

    public void putRule(String sourceLang, String targetLang) {
        // Codes are upper-cased but not validated; putRule("ja", "en-us") stores JA→EN-US and
        // replaces any earlier JA rule.
        rules.put(sourceLang.toUpperCase(Locale.ROOT), targetLang.toUpperCase(Locale.ROOT));
        save();
    }

    public boolean removeRule(String sourceLang) {
        // Upper-cases the same way as putRule so lookups are case-insensitive; the file is saved
        // only when an entry was actually removed.
        boolean removed = rules.remove(sourceLang.toUpperCase(Locale.ROOT)) != null;
        if (removed)
            save();
        return removed;
    }

    // ── Ignore word helpers ───────────────────────────────────────────────

    public void addIgnoreWord(String word) {
        String w = word.trim();
        // Duplicates are checked case-insensitively and the first spelling is kept; adding "GG"
        // after "gg" does nothing and does not save.
        if (!w.isEmpty() && ignoreWords.stream().noneMatch(s -> s.equalsIgnoreCase(w))) {
            ignoreWords.add(w);
            save();
        }
    }

    public void removeIgnoreWord(String word) {
        // Removes every case variant of the trimmed word at once.
        boolean removed = ignoreWords.removeIf(s -> s.equalsIgnoreCase(word.trim()));
        if (removed)
            save();
    }

    public boolean isIgnored(String text) {
        // Only the incoming text is trimmed; with "GG" listed, "gg " counts as ignored and "gg wp"
        // does not.
        return ignoreWords.stream().anyMatch(w -> w.equalsIgnoreCase(text.trim()));
    }

    // ── Convenience: target language for receive-side ─────────────────────

    /**
     * Returns the effective target language for received messages.
     * Priority: receiveTargetLang field → "AUTO" rule → first value in rules → null (skip).
     */
    public String resolveTargetLang() {
        // After load, validate has made this field a valid code, so the rules fallback runs only
        // if the field is later set to null or blank.
        if (receiveTargetLang != null && !receiveTargetLang.isBlank())
            return receiveTargetLang;
        // fallback: read from the rules table
        if (!rules.isEmpty()) {
            // Example: with receiveTargetLang blank and rules {EN→JA, AUTO→KO}, the result is
            // "KO".
            if (rules.containsKey("AUTO"))
                return rules.get("AUTO");
            // Without an AUTO rule, the value of the earliest inserted rule wins, since the map
            // keeps insertion order.
            return rules.values().iterator().next();
        }
        return null;
    }
}
