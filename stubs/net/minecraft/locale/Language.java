// Stand-in for Minecraft's Language: the en_us texts that the launcher loaded.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> TEXTS = new HashMap<>();

    private Language() {
    }

    public static void add(Map<String, String> texts) {
        TEXTS.putAll(texts);
    }

    /** An unknown key is shown as itself, as in the game. */
    public static String getOrDefault(String key) {
        return TEXTS.getOrDefault(key, key);
    }
}
