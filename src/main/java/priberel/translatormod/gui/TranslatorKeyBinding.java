/*
 * Registers a client key mapping in the translatormod general category. On every
 * end-of-client-tick event, it drains that mapping's pending presses and opens a TranslatorScreen
 * when no screen is open. register() must run before openGuiKey is read, since the field stays
 * null until then.
 */
package priberel.translatormod.gui;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public class TranslatorKeyBinding {

    public static KeyMapping openGuiKey;

    public static void register() {
        // Identifier.fromNamespaceAndPath を使用して Category を作成
        KeyMapping.Category category = new KeyMapping.Category(
                Identifier.fromNamespaceAndPath("translatormod", "general")
        );

        // Fabric APIの KeyMappingHelper を使ってキーを登録
        // 既定のキーコードは 13
        openGuiKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.translatormod.open_gui",
                InputConstants.Type.KEYBOARD,
                13,
                category
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Each queued press is consumed, so several presses in one tick open only one screen,
            // and presses while a screen is open are dropped rather than kept.
            while (openGuiKey.consumeClick()) {
                // チャット画面など、別の画面が開いていないときだけ開く
                if (client.gui.screen() == null) {
                    client.gui.setScreen(new TranslatorScreen(null));
                }
            }
        });
    }
}
