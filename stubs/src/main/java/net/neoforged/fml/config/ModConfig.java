// Stand-in for NeoForge's ModConfig: one config file of a mod.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
    public String getFileName() {
        return container.getModId() + "-" + type.extension() + ".toml";
    }

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() {
            return name().toLowerCase();
        }
    }
}
