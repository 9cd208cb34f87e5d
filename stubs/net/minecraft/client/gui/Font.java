// Stand-in for Minecraft's Font: widgets take one, and nothing is drawn.
package net.minecraft.client.gui;

public class Font {
}
