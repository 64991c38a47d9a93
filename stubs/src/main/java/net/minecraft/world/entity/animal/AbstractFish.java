// Stand-in for Minecraft's AbstractFish: a fish that can be bucketed.
package net.minecraft.world.entity.animal;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's abstract AbstractFish, this class can be built directly and takes its bucket
 * item as a supplier; it also saves a Variant, which Minecraft keeps on TropicalFish.
 */
public class AbstractFish extends Mob implements Bucketable {
    private final Supplier<Item> bucket;
    private boolean fromBucket;
    private int variant;

    public AbstractFish(EntityType<? extends Mob> type, Level level, Supplier<Item> bucket) {
        super(type, level);
        this.bucket = bucket;
    }

    @Override
    public boolean fromBucket() {
        return fromBucket;
    }

    @Override
    public void setFromBucket(boolean fromBucket) {
        this.fromBucket = fromBucket;
    }

    @Override
    public ItemStack getBucketItemStack() {
        return new ItemStack(bucket.get());
    }

    @Override
    public SoundEvent getPickupSound() {
        return SoundEvents.BUCKET_FILL_FISH;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("FromBucket", fromBucket);
        tag.putInt("Variant", variant);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        fromBucket = tag.getBoolean("FromBucket");
        variant = tag.getInt("Variant");
    }
}
