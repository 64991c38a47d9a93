// Stand-in for Minecraft's DimensionType: a world's height, sky and effects, as its JSON gives them.
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public record DimensionType(int minY, int height, boolean hasSkyLight, float ambientLight, ResourceLocation effectsLocation) {
    public static final ResourceLocation OVERWORLD_EFFECTS = ResourceLocation.withDefaultNamespace("overworld");
    public static final DimensionType OVERWORLD = new DimensionType(-64, 384, true, 0.0F, OVERWORLD_EFFECTS);

    /** Reads a dimension_type JSON file's fields. */
    public static DimensionType fromJson(JsonObject json) {
        return new DimensionType(json.get("min_y").getAsInt(), json.get("height").getAsInt(),
                json.has("has_skylight") && json.get("has_skylight").getAsBoolean(),
                json.has("ambient_light") ? json.get("ambient_light").getAsFloat() : 0.0F,
                json.has("effects") ? ResourceLocation.parse(json.get("effects").getAsString()) : OVERWORLD_EFFECTS);
    }
}
