// Stand-in for Minecraft's Fox: red or snow.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Fox extends Animal {
    private Type variant = Type.RED;

    public Fox(EntityType<? extends Fox> type, Level level) {
        super(type, level);
    }

    public Type getVariant() {
        return variant;
    }

    public void setVariant(Type variant) {
        this.variant = variant;
    }

    /**
     * Only Type is kept; Minecraft's Fox also saves its trusted players and its sitting, sleeping
     * and crouching flags.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Type", variant.name().toLowerCase());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Type")) variant = "snow".equals(tag.getString("Type")) ? Type.SNOW : Type.RED;
    }

    public enum Type {
        RED, SNOW
    }
}
