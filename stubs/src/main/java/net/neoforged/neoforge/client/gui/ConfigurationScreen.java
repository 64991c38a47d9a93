// Stand-in for NeoForge's ConfigurationScreen: lists a mod's config values; described as text instead of drawn.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId() + " configuration"));
        this.container = container;
    }

    /** Each config file with every value's path and current value (its default while unloaded). */
    @Override
    public String describe() {
        List<String> files = new ArrayList<>();
        for (ModConfig config : container.getConfigs()) {
            ModConfigSpec spec = config.spec();
            List<String> values = new ArrayList<>();
            for (ModConfigSpec.ConfigValue<?> value : spec.values()) {
                values.add(value.getPath() + " = " + (spec.isLoaded() ? value.get() : value.getDefault()));
            }
            files.add(config.getFileName() + ": " + String.join(", ", values));
        }
        return getTitle().getString() + (files.isEmpty() ? ", no configs" : "; " + String.join("; ", files));
    }
}
