/*
 * Checks that when no device id can be read, a plaintext key in the settings file stays in the
 * JSON, and that the queued notice appears in chat as its English text after one client tick.
 */
package priberel.translatormod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

import static org.junit.jupiter.api.Assertions.*;

class EncryptionNoticeTest {
    @TempDir
    static Path gameDir;

    @Test
    void plaintextKeyThatCannotBeEncryptedStaysAndTheNoticeReachesChat() throws Exception {
        Path json = gameDir.resolve("config").resolve("translatormod.json");
        Files.createDirectories(json.getParent());
        Files.writeString(json, "{\"apiKey\": \"sk-legacy\"}");
        // No provider reads a device id on this system.
        System.setProperty("os.name", "Plan 9");

        TranslatorModClientTest.launch(gameDir);
        Minecraft.getInstance().tick();

        String key = "translatormod.security.legacy_fallback";
        // The text must differ from the key itself, which shows the en_us file was loaded, so the
        // chat check compares real text.
        assertNotEquals(key, Language.getOrDefault(key));
        assertEquals(List.of(Language.getOrDefault(key)),
                Minecraft.getInstance().gui.getChat().getMessages().stream().map(Component::getString).toList());
        // Moving the key into the encrypted store needs a device id, so here it must stay in the
        // JSON.
        assertTrue(Files.readString(json).contains("sk-legacy"));
    }
}
