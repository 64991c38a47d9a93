// Stand-in for Minecraft's RecipeSerializer: reads a recipe of one type from its JSON.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

public interface RecipeSerializer<T extends CraftingRecipe> {
    T fromJson(JsonObject json);
}
