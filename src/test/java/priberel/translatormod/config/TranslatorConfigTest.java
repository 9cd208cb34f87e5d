/*
 * Tests the settings class against files in a temporary game directory: loading normalises bad
 * values, a corrupt file is backed up without its key, a plaintext key moves into the encrypted
 * store, and rules, ignore words and language codes are matched regardless of case. Before each
 * test both files are deleted and the notice queue is drained. restart() clears the singleton, so
 * getInstance() reads the files again, as a new start of the game would.
 */
package priberel.translatormod.config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;

import priberel.translatormod.config.encryption.EncryptionNotice;

import static org.junit.jupiter.api.Assertions.*;

class TranslatorConfigTest {
    @TempDir
    static Path gameDir;
    private static Path json;
    private static Path env;

    @BeforeAll
    static void useGameDir() {
        // Points the loader stub's config directory into the temporary folder before any path is
        // resolved from it.
        System.setProperty(FabricLoader.GAME_DIR_PROPERTY, gameDir.toString());
        json = FabricLoader.getInstance().getConfigDir().resolve("translatormod.json");
        env = json.resolveSibling("translatormod.env");
    }

    @BeforeEach
    void clear() throws IOException {
        Files.createDirectories(json.getParent());
        Files.deleteIfExists(json);
        Files.deleteIfExists(env);
        // Drained so that a notice left over from an earlier test cannot satisfy a poll in the
        // next one.
        while (EncryptionNotice.poll() != null) {
        }
    }

    /** A new start of the game: the settings are loaded again from the files. */
    private static TranslatorConfig restart() throws ReflectiveOperationException {
        // Clears the private static singleton by reflection, so the field must keep the name
        // instance for these tests to work.
        Field instance = TranslatorConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return TranslatorConfig.getInstance();
    }

    @Test
    void loadNormalisesInvalidValues() throws Exception {
        Files.writeString(json, "{\"receiveTargetLang\": \"XX\", \"trTargetLang\": null, \"uiLanguage\": \"JA_JP\","
                + " \"hypixelParty\": \"LOUD\", \"hypixelGuild\": \"OFF\", \"hypixelDM\": \"on\","
                + " \"hypixelAllChat\": \"OFF\", \"rules\": null, \"ignoreWords\": null}");
        // Expected: an unknown language gives JA and a null one gives EN-US; JA_JP is kept for
        // uiLanguage; for the Hypixel fields LOUD gives AUTO, OFF stays OFF for guild, and both on
        // for DM and OFF for all chat give CLICK; null lists become empty.
        TranslatorConfig config = restart();
        assertEquals("JA", config.receiveTargetLang);
        assertEquals("EN-US", config.trTargetLang);
        assertEquals("JA_JP", config.uiLanguage);
        assertEquals(List.of("AUTO", "OFF", "CLICK", "CLICK"),
                List.of(config.hypixelParty, config.hypixelGuild, config.hypixelDM, config.hypixelAllChat));
        assertTrue(config.rules.isEmpty());
        assertTrue(config.ignoreWords.isEmpty());

        Files.writeString(json, "{\"uiLanguage\": \"tlh\", \"hypixelParty\": null}");
        // uiLanguage is checked as well: tlh is not accepted and gives AUTO, as does a null
        // hypixelParty.
        config = restart();
        assertEquals("AUTO", config.uiLanguage);
        assertEquals("AUTO", config.hypixelParty);
    }

    @Test
    void corruptedFileIsKeptWithoutItsKeyAndDefaultsAreWritten() throws Exception {
        Path bak = json.resolveSibling("translatormod.json.bak");
        // A closed key string, then a value that is no string and runs to the end of its line.
        for (String corrupted : List.of("{\"apiKey\": \"sk-closed\", \"enabled\": tru",
                "{\"apiKey\": [\"sk-open\",\n\"enabled\": true}")) {
            Files.writeString(json, corrupted);
            TranslatorConfig config = restart();
            assertEquals("", config.apiKey);
            // Neither input parses, so the key is lost, the broken text is moved to the .bak file
            // with the apiKey entry cut out but other entries such as enabled kept, and defaults
            // are written again.
            String kept = Files.readString(bak);
            assertFalse(kept.contains("apiKey") || kept.contains("sk-"), kept);
            assertTrue(kept.contains("\"enabled\""));
            assertEquals("JA", JsonParser.parseString(Files.readString(json))
                    .getAsJsonObject().get("receiveTargetLang").getAsString());
        }
    }

    @Test
    void plaintextKeyMovesIntoTheStoreAndATamperedStoreIsReported() throws Exception {
        Files.writeString(json, "{\"apiKey\": \"sk-legacy\"}");
        assertEquals("sk-legacy", restart().apiKey);
        // Loading removes the plaintext key from the JSON, and the next start reads it back from
        // the env file; this needs a readable device id on the machine running the test.
        assertFalse(Files.readString(json).contains("sk-legacy"));
        assertEquals("sk-legacy", restart().apiKey);

        // Prefixing the DATA value with AAAA changes the stored ciphertext, so the next load gives
        // an empty key and queues the decrypt_failed notice.
        Files.writeString(env, Files.readString(env).replace("DATA=", "DATA=AAAA"));
        assertEquals("", restart().apiKey);
        assertEquals("translatormod.security.decrypt_failed", EncryptionNotice.poll().translationKey());
    }

    @Test
    void rulesAreKeptUpperCaseAndResolveTheTargetLanguage() throws Exception {
        TranslatorConfig config = restart();
        config.putRule("en", "ja");
        config.putRule("auto", "de");
        // putRule saves at once, because the restart reads the rules back upper-cased as EN to JA
        // and AUTO to DE.
        config = restart();
        assertEquals(Map.of("EN", "JA", "AUTO", "DE"), config.rules);
        // The order traced here is: a non-empty receiveTargetLang (JA by default) first, then the
        // AUTO rule (DE), then the remaining EN rule (JA), and null when none applies.
        assertEquals("JA", config.resolveTargetLang());

        config.receiveTargetLang = "";
        assertEquals("DE", config.resolveTargetLang());
        // removeRule ignores case and reports whether a rule was there, so the second removal of
        // the same rule gives false.
        assertTrue(config.removeRule("Auto"));
        assertFalse(config.removeRule("AUTO"));
        assertEquals("JA", config.resolveTargetLang());
        config.removeRule("en");
        assertNull(config.resolveTargetLang());
    }

    @Test
    void ignoreWordsMatchWholeTextInAnyCase() throws Exception {
        TranslatorConfig config = restart();
        config.addIgnoreWord(" GG ");
        config.addIgnoreWord("gg");
        config.addIgnoreWord(" ");
        // " GG " and "gg" collapse into one saved entry GG after trimming and upper-casing, and a
        // blank word is not added at all.
        assertEquals(List.of("GG"), restart().ignoreWords);

        config = restart();
        // The whole trimmed text must equal a word in any case, so " gg" matches but "gg wp" does
        // not; removal trims and ignores case too.
        assertTrue(config.isIgnored(" gg"));
        assertFalse(config.isIgnored("gg wp"));
        config.removeIgnoreWord("Gg ");
        assertFalse(config.isIgnored("GG"));
    }

    @Test
    void languageCodesAreCheckedInAnyCase() {
        // Codes are trimmed and compared in any case against one list that holds both forms like
        // EN-US and ja_jp; unknown, blank and null codes are rejected.
        assertTrue(TranslatorConfig.isValidLang(" en-us "));
        assertTrue(TranslatorConfig.isValidLang("ja_jp"));
        assertFalse(TranslatorConfig.isValidLang("xx"));
        assertFalse(TranslatorConfig.isValidLang(" "));
        assertFalse(TranslatorConfig.isValidLang(null));
    }
}
