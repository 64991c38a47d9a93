// Stand-in for Minecraft's Mob: a creature that can be kept, spawned with a difficulty and led on a lead.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

/**
 * Unlike Minecraft's Mob, this stub saves only PersistenceRequired, and its finalizeSpawn hands
 * back the given data without rolling handedness or attribute bonuses.
 */
public abstract class Mob extends LivingEntity {
    private boolean persistenceRequired;
    @Nullable
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        @Nullable SpawnGroupData data) {
        return data;
    }

    @Nullable
    public Entity getLeashHolder() {
        return leashHolder != null && leashHolder.isAlive() ? leashHolder : null;
    }

    public boolean isLeashed() {
        return getLeashHolder() != null;
    }

    public void setLeashedTo(Entity holder, boolean broadcast) {
        this.leashHolder = holder;
    }

    /**
     * Both flags are ignored here and the holder is simply forgotten, while Minecraft drops a lead
     * item when dropItem is true.
     */
    public void dropLeash(boolean broadcast, boolean dropItem) {
        this.leashHolder = null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
    }
}
