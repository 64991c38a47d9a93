// Stand-in for Minecraft's Advancement: a goal's title and the criteria that complete it.
package net.minecraft.advancements;

import java.util.List;

import net.minecraft.network.chat.Component;

public record Advancement(Component title, List<String> criteria) {
}
