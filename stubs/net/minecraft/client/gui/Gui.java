// Stand-in for Minecraft's Gui: the open screen and the chat.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    /** The game window's default size. */
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;

    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // A fixed 854×480 with no GUI scale, unlike the game, which passes the scaled window size.
        if (screen != null) screen.init(minecraft, WIDTH, HEIGHT);
    }

    public ChatComponent getChat() {
        return chat;
    }
}
