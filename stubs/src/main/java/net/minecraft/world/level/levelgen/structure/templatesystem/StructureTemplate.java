// Stand-in for Minecraft's StructureTemplate: a saved build (size, palette or palettes, blocks, entities) placed into a world.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class StructureTemplate {
    private Vec3i size = Vec3i.ZERO;
    private final List<List<StructureBlockInfo>> palettes = new ArrayList<>();
    private final List<CompoundTag> entities = new ArrayList<>();

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }

    public Vec3i getSize() {
        return size;
    }

    /** Reads the vanilla structure format: "palette" or "palettes", and blocks naming a palette index. */
    public void load(HolderGetter<Block> blocks, CompoundTag tag) {
        palettes.clear();
        entities.clear();
        ListTag sizeTag = tag.getList("size", Tag.TAG_INT);
        size = new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2));
        List<ListTag> paletteTags = new ArrayList<>();
        if (tag.contains("palettes", Tag.TAG_LIST)) {
            ListTag all = tag.getList("palettes", Tag.TAG_LIST);
            for (int i = 0; i < all.size(); i++) paletteTags.add(all.getList(i));
        } else {
            paletteTags.add(tag.getList("palette", Tag.TAG_COMPOUND));
        }
        ListTag blockList = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (ListTag paletteTag : paletteTags) {
            List<BlockState> palette = new ArrayList<>();
            for (int i = 0; i < paletteTag.size(); i++) palette.add(NbtUtils.readBlockState(blocks, paletteTag.getCompound(i)));
            List<StructureBlockInfo> infos = new ArrayList<>();
            for (int i = 0; i < blockList.size(); i++) {
                CompoundTag entry = blockList.getCompound(i);
                ListTag pos = entry.getList("pos", Tag.TAG_INT);
                int index = entry.getInt("state");
                BlockState state = index >= 0 && index < palette.size() ? palette.get(index) : Blocks.AIR.defaultBlockState();
                infos.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), state,
                        entry.contains("nbt") ? entry.getCompound("nbt") : null));
            }
            palettes.add(infos);
        }
        ListTag entityList = tag.getList("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) entities.add(entityList.getCompound(i));
    }

    public CompoundTag save(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag();
        // Only the first palette is saved, always under "palette"; the game writes "palettes" when
        // there are several.
        for (StructureBlockInfo info : palettes.isEmpty() ? List.<StructureBlockInfo>of() : palettes.get(0)) {
            int index = palette.indexOf(info.state());
            if (index < 0) {
                palette.add(info.state());
                index = palette.size() - 1;
            }
            CompoundTag entry = new CompoundTag();
            entry.put("pos", ints(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            entry.putInt("state", index);
            if (info.nbt() != null) entry.put("nbt", info.nbt());
            blockList.add(entry);
        }
        ListTag paletteTag = new ListTag();
        for (BlockState state : palette) paletteTag.add(NbtUtils.writeBlockState(state));
        tag.put("size", ints(size.getX(), size.getY(), size.getZ()));
        tag.put("palette", paletteTag);
        tag.put("blocks", blockList);
        ListTag entityList = new ListTag();
        entities.forEach(entityList::add);
        tag.put("entities", entityList);
        // A fixed DataVersion is written, where the game writes its current one.
        tag.putInt("DataVersion", 3955);
        return tag;
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int v : values) list.add(IntTag.valueOf(v));
        return list;
    }

    /** Places the first palette's blocks at offset through the processors, then the saved entities. */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        if (palettes.isEmpty()) return false;
        // The palette is drawn from the random argument; the game draws it from the settings' own
        // random, seeded by position when none is set.
        List<StructureBlockInfo> infos = palettes.get(random.nextInt(palettes.size()));
        for (StructureBlockInfo original : infos) {
            if (original.state().is(Blocks.STRUCTURE_VOID)) continue;
            // Positions are only shifted by offset: no rotation or mirror around the pivot is
            // applied, unlike the game.
            StructureBlockInfo placed = new StructureBlockInfo(original.pos().offset(offset), original.state(), original.nbt());
            for (StructureProcessor processor : settings.getProcessors()) {
                placed = processor.processBlock(level, offset, pivot, original, placed, settings);
                if (placed == null) break;
            }
            // No bounding box, waterlogging or neighbour shape update is handled, as the game's
            // placement does.
            if (placed == null || !level.setBlock(placed.pos(), placed.state(), flags)) continue;
            BlockEntity be = placed.nbt() == null ? null : level.getBlockEntity(placed.pos());
            if (be != null) be.loadWithComponents(placed.nbt(), level.getLevel().registryAccess());
        }
        for (CompoundTag entry : entities) {
            CompoundTag data = entry.getCompound("nbt");
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(data.getString("id"))).orElse(null);
            Entity entity = type == null ? null : type.create(level.getLevel());
            if (entity == null) continue;
            entity.load(data);
            ListTag pos = entry.getList("pos", Tag.TAG_DOUBLE);
            entity.moveTo(offset.getX() + pos.getDouble(0), offset.getY() + pos.getDouble(1), offset.getZ() + pos.getDouble(2),
                    entity.getYRot(), entity.getXRot());
            // Added without passengers and without turning the entity by rotation or mirror,
            // unlike the game.
            level.getLevel().addFreshEntity(entity);
        }
        return true;
    }
}
