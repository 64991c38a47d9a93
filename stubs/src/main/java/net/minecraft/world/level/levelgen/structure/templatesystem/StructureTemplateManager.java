// Stand-in for Minecraft's StructureTemplateManager: reads structure templates, by tag or from data/<ns>/structure/.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new HashMap<>();

    public StructureTemplate readStructure(CompoundTag tag) {
        StructureTemplate template = new StructureTemplate();
        // No data fixing here; the game upgrades the tag from its DataVersion before loading.
        template.load(BuiltInRegistries.BLOCK.asLookup(), tag);
        return template;
    }

    /** A template shipped in data, looked up on the class path. */
    public Optional<StructureTemplate> get(ResourceLocation id) {
        return cache.computeIfAbsent(id, key -> {
            String path = "data/" + key.getNamespace() + "/structure/" + key.getPath() + ".nbt";
            // Only the class path is searched; the game also reads generated templates.
            try (InputStream in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
                return in == null ? Optional.empty() : Optional.of(readStructure(NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap())));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
