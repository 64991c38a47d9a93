// Stand-in for Minecraft's Bucketable: a creature that can be scooped into a bucket.
package net.minecraft.world.entity.animal;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public interface Bucketable {
    boolean fromBucket();

    void setFromBucket(boolean fromBucket);

    ItemStack getBucketItemStack();

    SoundEvent getPickupSound();

    /** Puts the creature's look and name on the bucket, so it comes back the same. */
    default void saveToBucketTag(ItemStack bucket) {
        CompoundTag tag = new CompoundTag();
        if (this instanceof Mob mob) {
            CompoundTag all = mob.saveWithoutId(new CompoundTag());
            for (String key : new String[] {"Variant", "Health", "CustomName"}) {
                if (all.contains(key)) tag.put(key, all.get(key));
            }
            if (mob.getCustomName() != null) bucket.set(DataComponents.CUSTOM_NAME, mob.getCustomName());
        }
        bucket.set(DataComponents.BUCKET_ENTITY_DATA, CustomData.of(tag));
    }

    default void loadFromBucketTag(CompoundTag tag) {
        if (this instanceof Mob mob && !tag.isEmpty()) {
            CompoundTag all = mob.saveWithoutId(new CompoundTag());
            all.merge(tag);
            mob.load(all);
        }
    }
}
