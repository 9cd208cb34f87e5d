/*
 * Starts the mod once for the class through the launcher stub, then drives the stub client by
 * pressing the bound key, ticking and pressing the screen's button, and checks the resulting
 * settings files and key mapping. The client and the config directory are static and shared by all
 * tests, so each test first clears the open screen before opening its own. Pressing key code 13 is
 * what reaches the mod's mapping in these tests.
 */
package priberel.translatormod;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

import priberel.translatormod.config.TranslatorConfig;
import priberel.translatormod.gui.TranslatorKeyBinding;
import priberel.translatormod.gui.TranslatorScreen;

import static org.junit.jupiter.api.Assertions.*;

class TranslatorModClientTest {
    private static final Minecraft CLIENT = Minecraft.getInstance();

    @TempDir
    static Path gameDir;
    private static Path configDir;

    /** Starts the mod as the game does, with no actions after the start. */
    static void launch(Path gameDir) throws Exception {
        // With empty input the launcher's action loop ends at once, so main returns right after
        // the entry points have run, and no tick happens.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        Launcher.main(new String[] {gameDir.toString()});
    }

    @BeforeAll
    static void start() throws Exception {
        launch(gameDir);
        configDir = FabricLoader.getInstance().getConfigDir();
    }

    /**
     * One press and one tick let the mod's tick handler consume the click and open its screen; the
     * returned list holds the widgets in the order they were added, edit box first and Done
     * second.
     */
    private static List<AbstractWidget> pressKeyWithNoScreenOpen() {
        CLIENT.gui.setScreen(null);
        CLIENT.press(13);
        CLIENT.tick();
        return CLIENT.gui.screen().children();
    }

    @Test
    void startWritesDefaultsAndRegistersTheKeyMapping() throws Exception {
        JsonObject json = JsonParser.parseString(
                Files.readString(configDir.resolve("translatormod.json"))).getAsJsonObject();
        assertEquals("JA", json.get("receiveTargetLang").getAsString());
        // On a first run there is no key, so the apiKey field must be absent from the JSON rather
        // than written empty.
        assertFalse(json.has("apiKey"));

        KeyMapping key = TranslatorKeyBinding.openGuiKey;
        assertTrue(CLIENT.keyMappings.contains(key));
        assertEquals("key.translatormod.open_gui", key.getName());
        assertEquals("translatormod:general", key.getCategory().id().toString());
    }

    @Test
    void keyOpensTheScreenOnlyWhenNoneIsOpen() {
        pressKeyWithNoScreenOpen();
        Screen screen = CLIENT.gui.screen();
        assertInstanceOf(TranslatorScreen.class, screen);

        // A second press while the screen is open must leave the very same screen instance, not
        // reopen it.
        CLIENT.press(13);
        CLIENT.tick();
        assertSame(screen, CLIENT.gui.screen());
        // The press made while the screen was open is dropped, not kept for later.
        CLIENT.gui.setScreen(null);
        CLIENT.tick();
        assertNull(CLIENT.gui.screen());
    }

    @Test
    void doneStoresTheTypedKeyEncryptedAndAnEmptiedBoxDeletesIt() throws Exception {
        // Longer than the edit box keeps by default.
        String apiKey = "sk-" + "0123456789abcdef".repeat(3);
        Path env = configDir.resolve("translatormod.env");

        List<AbstractWidget> widgets = pressKeyWithNoScreenOpen();
        ((EditBox) widgets.get(0)).setValue(apiKey);
        ((Button) widgets.get(1)).onPress();
        assertNull(CLIENT.gui.screen());
        // The key is 51 characters (3 plus 3 × 16), so it only survives whole because the screen
        // raises the box limit from 32 to 256.
        assertEquals(apiKey, TranslatorConfig.getInstance().apiKey);
        // The key must reach the settings object but be stored only encrypted: the env file
        // exists, and neither it nor the JSON holds the plain text.
        assertTrue(Files.exists(env));
        for (Path file : List.of(env, configDir.resolve("translatormod.json"))) {
            assertFalse(Files.readString(file).contains(apiKey));
        }

        widgets = pressKeyWithNoScreenOpen();
        // Reopening fills the box with the stored key, so clearing it and pressing Done is what
        // deletes the env file.
        assertEquals(apiKey, ((EditBox) widgets.get(0)).getValue());
        ((EditBox) widgets.get(0)).setValue("");
        ((Button) widgets.get(1)).onPress();
        assertFalse(Files.exists(env));
    }
}
