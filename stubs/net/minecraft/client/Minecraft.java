// Stand-in for the Minecraft client: its screen and chat, its key mappings and its tick. No
// rendering, no input devices.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Gui;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui(this);
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Each key mapping bound to the key gets one click, as a key press gives in the game. */
    public void press(int keyCode) {
        for (KeyMapping keyMapping : keyMappings) {
            if (keyMapping.keyCode == keyCode) keyMapping.clickCount++;
        }
    }

    public void tick() {
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(this);
        }
    }
}
