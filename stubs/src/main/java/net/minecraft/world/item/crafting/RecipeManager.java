// Stand-in for Minecraft's RecipeManager: the crafting recipes read from data, found by their grid.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, CraftingRecipe> recipes = new LinkedHashMap<>();

    /** Reads one recipe file through the serializer its "type" names; unknown types are skipped. */
    public void load(ResourceLocation id, JsonObject json) {
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
        if (serializer != null) recipes.put(id, serializer.fromJson(json));
    }

    public Map<ResourceLocation, CraftingRecipe> recipes() {
        return recipes;
    }

    public Optional<CraftingRecipe> getRecipeFor(CraftingInput input, Level level) {
        for (CraftingRecipe recipe : recipes.values()) {
            if (recipe.canCraftInDimensions(input.width(), input.height()) && recipe.matches(input, level)) {
                return Optional.of(recipe);
            }
        }
        return Optional.empty();
    }
}
