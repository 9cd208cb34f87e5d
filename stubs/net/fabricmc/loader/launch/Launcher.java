// Stand-in for the game's launcher and Fabric Loader: it starts each mod's client entry points,
// then runs one client tick after each action read from standard input:
//   press <key code>   presses that key
//   type <text>        sets the text of the open screen's edit box
//   click <label>      clicks the open screen's button with that label
// After each action it prints the open screen and the chat lines added since the last action.
package net.fabricmc.loader.launch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public final class Launcher {
    private static final Type TEXTS = new TypeToken<Map<String, String>>() { }.getType();

    private Launcher() {
    }

    /** The only argument, if given, is the game directory. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty(FabricLoader.GAME_DIR_PROPERTY, args[0]);
        ClassLoader loader = Launcher.class.getClassLoader();
        for (URL modJson : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod = read(modJson).getAsJsonObject();
            URL lang = loader.getResource("assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
            // Only each mod's en_us file is loaded, whatever the language, unlike the game, which
            // loads the chosen language over en_us.
            if (lang != null) Language.add(new Gson().fromJson(read(lang), TEXTS));
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) continue;
            // Each client entry must be a plain class name with a no-argument constructor; Fabric
            // Loader also accepts object entries with an adapter, and method or field references.
            for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString())
                        .getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }

        Minecraft client = Minecraft.getInstance();
        List<Component> chat = client.gui.getChat().getMessages();
        int shownChat = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] action = line.split(" ", 2);
            String arg = action.length > 1 ? action[1] : "";
            Screen screen = client.gui.screen();
            switch (action[0]) {
                case "press" -> client.press(Integer.parseInt(arg.trim()));
                case "type" -> {
                    for (AbstractWidget widget : widgets(screen)) {
                        if (widget instanceof EditBox box) box.setValue(arg);
                    }
                }
                case "click" -> {
                    for (AbstractWidget widget : widgets(screen)) {
                        if (widget instanceof Button button && button.getMessage().getString().equals(arg)) {
                            button.onPress();
                            break;
                        }
                    }
                }
                default -> System.out.println("unknown action: " + line);
            }
            // Exactly one tick runs per input line, while the game ticks on its own twenty times a
            // second.
            client.tick();

            screen = client.gui.screen();
            System.out.println("> " + line);
            System.out.println(screen == null ? "no screen" : "screen: " + screen.getTitle().getString());
            for (AbstractWidget widget : widgets(screen)) {
                String value = widget instanceof EditBox box ? ": " + box.getValue() : "";
                System.out.println("  [" + widget.getMessage().getString() + "]" + value);
            }
            for (; shownChat < chat.size(); shownChat++) {
                System.out.println("chat: " + chat.get(shownChat).getString());
            }
        }
    }

    private static List<AbstractWidget> widgets(Screen screen) {
        return screen == null ? List.of() : screen.children();
    }

    private static JsonElement read(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }
}
