// Stand-in for Minecraft's MobBucketItem: a water bucket holding a creature, released where it is emptied.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Bucketable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

import org.jetbrains.annotations.Nullable;

public class MobBucketItem extends BucketItem {
    private final EntityType<?> type;

    public MobBucketItem(EntityType<?> type, Fluid content, Item.Properties properties) {
        super(content, properties.stacksTo(1));
        this.type = type;
    }

    public EntityType<?> getType() {
        return type;
    }

    /** Releases the creature at the position, restored from the bucket's data. */
    public void checkExtraContent(@Nullable Player player, Level level, ItemStack stack, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Builds the creature directly and sends no placement game event, unlike Minecraft, which
        // spawns it through the entity type with a bucket spawn reason and reports the placement
        // for the player.
        Entity entity = type.create(serverLevel);
        if (entity == null) return;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        if (entity instanceof Bucketable bucketable) {
            CustomData data = stack.getOrDefault(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY);
            bucketable.loadFromBucketTag(data.copyTag());
            bucketable.setFromBucket(true);
        }
        if (entity instanceof Mob mob) mob.setPersistenceRequired();
        serverLevel.addFreshEntity(entity);
    }
}
