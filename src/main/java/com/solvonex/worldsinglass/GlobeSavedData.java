/*
 * Keeps all per-globe state in one saved-data record on the overworld: snapshots with version
 * counters, kinds, sizes, seasons, settled snow, and each globe's x column in the dimension. Ids
 * come from a counter that only grows, and allocateId() gives each new id a column straight away.
 * Columns are handed out in rising x, SLOT_WIDTH apart, from a start past the old 64-wide lanes.
 * slots and slotOwners are two views of one mapping and must change together so idAt() can find
 * the owner of any x. Mutators call setDirty() so the data is written on the next save.
 */
package com.solvonex.worldsinglass;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.IntConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Overworld saved data holding every globe's snapshot, kind, size, slot, season and settled snow.
 */
public class GlobeSavedData extends SavedData {
    private static final String NAME = "worldsinglass_globes";
    /** The retired compact-grid spacing; pre-slot saves kept every globe here, see idAt(). */
    public static final int LEGACY_SPACING = 64;
    /** Width of each globe's column inside the dimension. */
    public static final int SLOT_WIDTH = 320;

    /**
     * The version starts at 1 and goes up by one each time a different snapshot is stored; shelves
     * compare it with the copy on an item to know when to refresh.
     */
    public record Entry(GlobeSnapshot snapshot, long version) {
    }

    private final Map<Integer, Entry> globes = new HashMap<>();
    private final Map<Integer, GlobeKind> kinds = new HashMap<>();
    private final Map<Integer, Integer> sizes = new HashMap<>();
    /**
     * The next id to hand out; idAt() also uses it to bound which legacy lanes count as real
     * globes.
     */
    private int nextId;
    private final Map<Integer, Integer> seasons = new HashMap<>();
    /**
     * Per globe, long-to-long pairs, written to disk as one flat key, value, key, value array.
     */
    private final Map<Integer, Map<Long, Long>> settledSnow = new HashMap<>();
    /** Column start per globe id. */
    private final Map<Integer, Integer> slots = new HashMap<>();
    /** slot start -> id, kept ordered so lookups floor instead of scanning every globe. */
    private final TreeMap<Integer, Integer> slotOwners = new TreeMap<>();
    /**
     * -1 means no column has been handed out yet, which is also what saves from before slots load
     * as; giveSlot() fixes the first start on first use.
     */
    private int nextSlotX = -1;

    /** Sky phases. */
    public static final int PHASE_DAY = 0;
    public static final int PHASE_SUNSET = 1;
    public static final int PHASE_NIGHT = 2;
    public static final int PHASE_SUNRISE = 3;

    /** Globe seasons. */
    public static final int WINTER = 0, SPRING = 1, SUMMER = 2, AUTUMN = 3;

    /**
     * Stored on the overworld, so every dimension reads the same single instance.
     */
    public static GlobeSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(GlobeSavedData::new, GlobeSavedData::load, null), NAME);
    }

    /**
     * nextId is raised before giveSlot(), so the first-ever column start already lies past this
     * id's legacy lane.
     */
    public int allocateId(GlobeKind kind) {
        int id = nextId++;
        kinds.put(id, kind);
        giveSlot(id);
        return id;
    }

    /** The phase a globe's sky is locked to by its kind. */
    public int phaseOf(int id) {
        // Any kind not listed, including the default SNOW_GLOBE, keeps a day sky.
        return switch (kindOf(id)) {
            case DESERT_GLOBE -> PHASE_SUNSET;
            case STAR_GLOBE -> PHASE_NIGHT;
            default -> PHASE_DAY;
        };
    }

    public int seasonOf(int id) {
        return seasons.getOrDefault(id, WINTER);
    }

    public void setSeason(int id, int season) {
        // floorMod keeps the season in 0..3 even for out-of-range input: -1 becomes 3 (AUTUMN) and
        // 5 becomes 1 (SPRING).
        seasons.put(id, Math.floorMod(season, 4));
        setDirty();
    }

    /** Settled snow entries of a globe, created on demand. */
    public Map<Long, Long> settledSnow(int id) {
        // The returned map is live, and changing it does not call setDirty().
        return settledSnow.computeIfAbsent(id, k -> new HashMap<>());
    }

    public Set<Integer> globesWithSnow() {
        // Globes whose snow maps have emptied are dropped first, so the set names only globes with
        // entries; it is the live key set, so removing an id from it removes that globe's snow.
        settledSnow.values().removeIf(Map::isEmpty);
        return settledSnow.keySet();
    }

    /** Assigns the globe a fresh column, releasing any column it had before. */
    public void giveSlot(int id) {
        // Example: a save from before slots with nextId 6 had lanes up to x 383, so the first
        // column starts at 6 * 64 = 384; on fresh data max(..., 1) gives 64.
        if (nextSlotX < 0) {
            // The first slot starts past every legacy lane.
            nextSlotX = Math.max(nextId, 1) * LEGACY_SPACING;
        }
        // Both maps are cleared of the old column to keep them in step; that column is never
        // handed out again, because nextSlotX only grows.
        Integer old = slots.remove(id);
        if (old != null) {
            slotOwners.remove(old);
        }
        slots.put(id, nextSlotX);
        slotOwners.put(nextSlotX, id);
        nextSlotX += SLOT_WIDTH;
        setDirty();
    }

    /** A globe's column start: its slot if it has one, its retired legacy lane otherwise. */
    public int slotStart(int id) {
        Integer slot = slots.get(id);
        // An id with no slot stays in its legacy lane; for example, id 3 starts at x 192.
        return slot != null ? slot : id * LEGACY_SPACING;
    }

    /** How large a globe's interior may be before it would brush another column's walls. */
    public int capacity(int id) {
        // The limit is two blocks under the column width: 318 for a slotted globe, 62 for a legacy
        // one.
        return (slots.containsKey(id) ? SLOT_WIDTH : LEGACY_SPACING) - 2;
    }

    /** The globe id whose body occupies a dimension x coordinate, or -1 for the void between. */
    public int idAt(int x) {
        // The nearest column start at or below x owns x if x lies within its 320 blocks; with a
        // column at 384, x 700 maps to it and x 704 does not.
        var slot = slotOwners.floorEntry(x);
        if (slot != null && x < slot.getKey() + SLOT_WIDTH) {
            return slot.getValue();
        }
        // Otherwise lane floor(x / 64) counts only if that id exists (is below nextId), lies left
        // of the first column and has not since moved to a slot; x 130 gives lane 2, and a
        // negative x gives -1.
        int legacy = Math.floorDiv(x, LEGACY_SPACING);
        boolean beforeSlots = nextSlotX < 0 || slotOwners.isEmpty() || x < slotOwners.firstKey();
        return legacy >= 0 && legacy < nextId && beforeSlots
                && !slots.containsKey(legacy) ? legacy : -1;
    }

    public GlobeKind kindOf(int id) {
        // Ids with no recorded kind read as SNOW_GLOBE.
        return kinds.getOrDefault(id, GlobeKind.SNOW_GLOBE);
    }

    public int sizeOf(int id) {
        return sizes.getOrDefault(id, GlobeSpace.DEFAULT_SIZE);
    }

    public void setSize(int id, int size) {
        sizes.put(id, size);
        setDirty();
    }

    @Nullable
    public Entry get(int id) {
        return globes.get(id);
    }

    /**
     * Storing a snapshot that equals the current one does nothing, so the version and the dirty
     * flag change only when the content really changes.
     */
    public void storeSnapshot(int id, GlobeSnapshot snapshot) {
        Entry old = globes.get(id);
        if (old != null && old.snapshot().equals(snapshot)) {
            return;
        }
        globes.put(id, new Entry(snapshot, old == null ? 1 : old.version() + 1));
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Map keys are written as decimal strings in sub-compounds; load() parses them back.
        tag.putInt("NextId", nextId);
        ListTag list = new ListTag();
        globes.forEach((id, entry) -> {
            CompoundTag globe = new CompoundTag();
            globe.putInt("Id", id);
            globe.putLong("Version", entry.version());
            globe.put("Snapshot", entry.snapshot().toTag());
            list.add(globe);
        });
        tag.put("Globes", list);
        CompoundTag kindsTag = new CompoundTag();
        kinds.forEach((id, kind) -> kindsTag.putString(Integer.toString(id), kind.getName()));
        tag.put("Kinds", kindsTag);
        CompoundTag sizesTag = new CompoundTag();
        sizes.forEach((id, size) -> sizesTag.putInt(Integer.toString(id), size));
        tag.put("Sizes", sizesTag);
        CompoundTag slotsTag = new CompoundTag();
        slots.forEach((id, start) -> slotsTag.putInt(Integer.toString(id), start));
        tag.put("Slots", slotsTag);
        // The field is written even while it is -1, so load() restores -1 unchanged.
        tag.putInt("NextSlotX", nextSlotX);
        CompoundTag seasonsTag = new CompoundTag();
        seasons.forEach((id, season) -> seasonsTag.putInt(Integer.toString(id), season));
        tag.put("Seasons", seasonsTag);
        CompoundTag snowTag = new CompoundTag();
        settledSnow.forEach((id, snow) -> {
            if (snow.isEmpty()) {
                return;
            }
            // The pairs are flattened, so {5=9, 7=2} becomes [5, 9, 7, 2], in HashMap order.
            long[] flat = new long[snow.size() * 2];
            int i = 0;
            for (var e : snow.entrySet()) {
                flat[i++] = e.getKey();
                flat[i++] = e.getValue();
            }
            snowTag.putLongArray(Integer.toString(id), flat);
        });
        tag.put("SettledSnow", snowTag);
        return tag;
    }

    private static GlobeSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        GlobeSavedData data = new GlobeSavedData();
        // A missing key reads as 0, so a tag with nothing in it loads as empty data.
        data.nextId = tag.getInt("NextId");
        ListTag list = tag.getList("Globes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag globe = list.getCompound(i);
            GlobeSnapshot snapshot = GlobeSnapshot.fromTag(globe.getCompound("Snapshot"));
            // Snapshots that fromTag() cannot read are dropped together with their version.
            if (snapshot != null) {
                data.globes.put(globe.getInt("Id"), new Entry(snapshot, globe.getLong("Version")));
            }
        }
        CompoundTag kindsTag = tag.getCompound("Kinds");
        CompoundTag sizesTag = tag.getCompound("Sizes");
        for (String key : kindsTag.getAllKeys()) {
            parseId(key, id -> data.kinds.put(id, GlobeKind.byName(kindsTag.getString(key))));
        }
        for (String key : sizesTag.getAllKeys()) {
            parseId(key, id -> data.sizes.put(id, sizesTag.getInt(key)));
        }
        CompoundTag slotsTag = tag.getCompound("Slots");
        for (String key : slotsTag.getAllKeys()) {
            parseId(key, id -> {
                data.slots.put(id, slotsTag.getInt(key));
                // slotOwners is rebuilt from the same pairs so the two maps agree after loading.
                data.slotOwners.put(slotsTag.getInt(key), id);
            });
        }
        // Saves from before slots lack this key and keep -1, so the first giveSlot() places
        // columns past the legacy lanes.
        data.nextSlotX = tag.contains("NextSlotX") ? tag.getInt("NextSlotX") : -1;
        CompoundTag seasonsTag = tag.getCompound("Seasons");
        for (String key : seasonsTag.getAllKeys()) {
            parseId(key, id -> data.seasons.put(id, seasonsTag.getInt(key)));
        }
        CompoundTag snowTag = tag.getCompound("SettledSnow");
        for (String key : snowTag.getAllKeys()) {
            parseId(key, id -> {
                long[] flat = snowTag.getLongArray(key);
                var snow = data.settledSnow(id);
                // The test i + 1 < length stops before an unpaired trailing value.
                for (int i = 0; i + 1 < flat.length; i += 2) {
                    snow.put(flat[i], flat[i + 1]);
                }
            });
        }
        return data;
    }

    /**
     * Runs the action with the key's integer value, and skips keys that are not numbers without an
     * error.
     */
    private static void parseId(String key, IntConsumer action) {
        try {
            action.accept(Integer.parseInt(key));
        } catch (NumberFormatException ignored) {
        }
    }
}
