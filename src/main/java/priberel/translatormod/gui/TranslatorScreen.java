package priberel.translatormod.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import priberel.translatormod.config.TranslatorConfig;

public class TranslatorScreen extends Screen {
    /** The edit box keeps 32 characters by default, fewer than a real API key has. */
    private static final int API_KEY_MAX_LENGTH = 256;

    private final Screen parent;
    private EditBox apiKeyBox;

    public TranslatorScreen(Screen parent) {
        super(Component.translatable("translatormod.screen.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        apiKeyBox = new EditBox(font, width / 2 - 150, height / 2 - 20, 300, 20,
                Component.translatable("translatormod.screen.api_key"));
        apiKeyBox.setMaxLength(API_KEY_MAX_LENGTH);
        // Filled with the current key, so Done with no change keeps it.
        apiKeyBox.setValue(TranslatorConfig.getInstance().apiKey);
        addRenderableWidget(apiKeyBox);

        addRenderableWidget(Button.builder(Component.translatable("translatormod.screen.done"), button -> {
            // A blank key deletes the stored one; a failure is reported by the settings' notice.
            TranslatorConfig.getInstance().setApiKey(apiKeyBox.getValue());
            onClose();
        }).bounds(width / 2 - 100, height / 2 + 10, 200, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
