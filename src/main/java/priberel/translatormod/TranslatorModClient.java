package priberel.translatormod;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.network.chat.Component;

import priberel.translatormod.config.TranslatorConfig;
import priberel.translatormod.config.encryption.EncryptionNotice;
import priberel.translatormod.gui.TranslatorKeyBinding;

public class TranslatorModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Loaded now so that a first run writes the defaults and a stored key is read.
        TranslatorConfig.getInstance();
        TranslatorKeyBinding.register();

        // Notices can be queued before the chat exists, so they are shown from the tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            EncryptionNotice.Notice notice;
            while ((notice = EncryptionNotice.poll()) != null) {
                client.gui.getChat().addMessage(Component.translatable(notice.translationKey(), notice.args()));
            }
        });
    }
}
