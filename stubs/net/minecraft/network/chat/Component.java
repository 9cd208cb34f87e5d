// Stand-in for Minecraft's Component: a translation key and its args.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public final class Component {
    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    /** The text in the loaded language, with each %s filled by an arg. */
    public String getString() {
        return String.format(Language.getOrDefault(key), args);
    }
}
