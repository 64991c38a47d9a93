// Stand-in for Minecraft's EntityType: makes entities of one kind and knows their size.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Axolotl;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only these types, each with a fixed size and no spawn category, unlike Minecraft's
 * builder-made types.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Animal> PIG = register("pig", Animal::new, 0.9F, 0.9F);
    public static final EntityType<Animal> COW = register("cow", Animal::new, 0.9F, 1.4F);
    public static final EntityType<Player> PLAYER = register("player", (type, level) -> null, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<AbstractFish> COD = register("cod",
            (type, level) -> new AbstractFish(type, level, () -> Items.COD_BUCKET), 0.5F, 0.3F);
    public static final EntityType<AbstractFish> TROPICAL_FISH = register("tropical_fish",
            (type, level) -> new AbstractFish(type, level, () -> Items.TROPICAL_FISH_BUCKET), 0.5F, 0.4F);
    public static final EntityType<Axolotl> AXOLOTL = register("axolotl", Axolotl::new, 0.75F, 0.42F);
    public static final EntityType<Fox> FOX = register("fox", Fox::new, 0.6F, 0.7F);
    public static final EntityType<Rabbit> RABBIT = register("rabbit", Rabbit::new, 0.4F, 0.5F);
    public static final EntityType<Animal> FROG = register("frog", Animal::new, 0.5F, 0.5F);
    public static final EntityType<Animal> CAMEL = register("camel", Animal::new, 1.7F, 2.375F);
    public static final EntityType<Animal> STRIDER = register("strider", Animal::new, 0.9F, 1.7F);
    public static final EntityType<Animal> SNOW_GOLEM = register("snow_golem", Animal::new, 0.7F, 1.9F);
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, 0.9F, 3.5F);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id),
                new EntityType<>(factory, width, height));
    }

    @Nullable
    public T create(Level level) {
        return factory.create(this, level);
    }

    /** Makes the entity, stands it on the block's centre and adds it to the world. */
    @Nullable
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T entity = create(level);
        if (entity == null) return null;
        // Faces yaw 0, where Minecraft gives a spawned entity a random yaw.
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        if (entity instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        // Gives null when the world refuses the entity, where Minecraft returns the entity either
        // way and also adds its passengers.
        return level.addFreshEntity(entity) ? entity : null;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
