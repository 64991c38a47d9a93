// Stand-in for Minecraft's DamageSource: what hurt an entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public record DamageSource(String msgId, @Nullable Entity attacker) {
    public static DamageSource generic() {
        return new DamageSource("generic", null);
    }

    @Nullable
    public Entity getEntity() {
        return attacker;
    }
}
