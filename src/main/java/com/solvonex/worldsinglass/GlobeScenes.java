/*
 * Builds one of eight small fixed dioramas out of blocks and mobs inside a 16-block cube whose
 * lowest corner is min. build wraps the level, corner and kind in a Scene, and then chooses a
 * scene method by GlobeKind. Each scene method lays terrain first, then structures, plants and
 * mobs. Every block write goes through Scene.set, which drops any cell that kind.inside rejects.
 * Later passes read what earlier ones placed through get and empty, and each scene that uses
 * randomness draws from its own fixed seed, so reordering steps or draws changes the layout.
 */
package com.solvonex.worldsinglass;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SnowyDirtBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

final class GlobeScenes {
    private GlobeScenes() {}

    static void build(ServerLevel level, BlockPos min, GlobeKind kind) {
        Scene scene = new Scene(level, min, kind);
        // Every kind not listed in the switch, including any added later, falls through to the
        // snowy cabin.
        switch (kind) {
            case TERRARIUM -> mossyGarden(scene);
            case STORM_GLOBE -> stormyLighthouse(scene);
            case SHIP_BOTTLE -> shipInBottle(scene);
            case DESERT_GLOBE -> desertOasis(scene);
            case AQUARIUM -> coralReef(scene);
            case STAR_GLOBE -> starlitCamp(scene);
            case NETHER_JAR -> lavaCavern(scene);
            default -> snowyCabin(scene);
        }
    }

    /**
     * Takes coordinates local to min, from 0 to 15 on each axis, and turns them into world
     * positions with min.offset.
     */
    private record Scene(ServerLevel level, BlockPos min, GlobeKind kind) {
        void set(int x, int y, int z, BlockState state) {
            // Writes outside the kind's shape are silently skipped, which is why scene code can
            // lay full 16×16 slabs without clipping them itself. Only UPDATE_CLIENTS is passed, so
            // the change is sent to clients without the neighbour-update flag.
            if (kind.inside(x, y, z, 16)) level.setBlock(min.offset(x, y, z), state, Block.UPDATE_CLIENTS);
        }

        /**
         * Unlike set and empty, this read is not limited by kind.inside.
         */
        BlockState get(int x, int y, int z) {
            return level.getBlockState(min.offset(x, y, z));
        }

        /**
         * Returns false outside the shape even where the world holds air, so every placement
         * guarded by empty also stays inside.
         */
        boolean empty(int x, int y, int z) {
            return kind.inside(x, y, z, 16) && get(x, y, z).isAir();
        }
    }

    /**
     * Ground is dirt topped with snowy grass at y = g (3); the cabin's plank floor replaces that
     * grass at the same height.
     */
    private static void snowyCabin(Scene s) {
        int g = 3;
        BlockState snowyGrass = Blocks.GRASS_BLOCK.defaultBlockState().setValue(SnowyDirtBlock.SNOWY, true);
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = 0; y <= g; y++)
            s.set(x, y, z, y == g ? snowyGrass : Blocks.DIRT.defaultBlockState());

        BlockState planks = Blocks.SPRUCE_PLANKS.defaultBlockState();
        BlockState log = Blocks.SPRUCE_LOG.defaultBlockState();
        // The 4×4 ring from x 8–11 and z 5–8 gets two-high walls, with logs at the four corners
        // where both an x edge and a z edge meet.
        for (int x = 8; x <= 11; x++) for (int z = 5; z <= 8; z++) {
            s.set(x, g, z, planks);
            boolean corner = (x == 8 || x == 11) && (z == 5 || z == 8);
            boolean wall = x == 8 || x == 11 || z == 5 || z == 8;
            if (wall) for (int y = g + 1; y <= g + 2; y++) s.set(x, y, z, corner ? log : planks);
        }
        // These two writes open a doorway in the south wall after the walls are built, so they
        // must stay after the wall loop.
        s.set(9, g + 1, 8, Blocks.AIR.defaultBlockState());
        s.set(9, g + 2, 8, Blocks.AIR.defaultBlockState());
        s.set(8, g + 2, 6, Blocks.GLASS.defaultBlockState());
        s.set(11, g + 2, 7, Blocks.GLASS.defaultBlockState());
        s.set(10, g + 1, 6, Blocks.LANTERN.defaultBlockState());

        // Each roof layer steps one block inward: stairs at z 4 and 9, then at z 5 and 8, then
        // slabs over z 6–7. Rows run x 7–12 and overhang the walls by one.
        BlockState stairs = Blocks.DARK_OAK_STAIRS.defaultBlockState();
        for (int x = 7; x <= 12; x++) {
            s.set(x, g + 3, 4, stairs.setValue(StairBlock.FACING, Direction.SOUTH));
            s.set(x, g + 3, 9, stairs.setValue(StairBlock.FACING, Direction.NORTH));
            s.set(x, g + 4, 5, stairs.setValue(StairBlock.FACING, Direction.SOUTH));
            s.set(x, g + 4, 8, stairs.setValue(StairBlock.FACING, Direction.NORTH));
            s.set(x, g + 5, 6, Blocks.DARK_OAK_SLAB.defaultBlockState());
            s.set(x, g + 5, 7, Blocks.DARK_OAK_SLAB.defaultBlockState());
        }
        // Fills the gable ends above the east and west walls so the sloped roof has no gaps.
        for (int x : new int[] { 8, 11 }) {
            for (int z = 5; z <= 8; z++) s.set(x, g + 3, z, planks);
            s.set(x, g + 4, 6, planks);
            s.set(x, g + 4, 7, planks);
        }
        for (int y = g + 4; y <= g + 6; y++) s.set(10, y, 5, Blocks.COBBLESTONE.defaultBlockState());
        for (int z = 9; z <= 12; z++) s.set(9, g, z, Blocks.DIRT_PATH.defaultBlockState());

        // spruce places its leaves only into empty cells, so trees grown after the cabin never cut
        // into it.
        spruce(s, 4, g + 1, 10, 5);
        spruce(s, 12, g + 1, 11, 3);
        spawn(s, EntityType.SNOW_GOLEM, 5.5, g + 1, 5.5, mob -> {});
        // The variant is set in the setup callback, which spawn runs after finalizeSpawn, so a
        // variant picked during finalizeSpawn is overridden.
        spawn(s, EntityType.FOX, 10.5, g + 1, 11.5,
            mob -> ((Fox) mob).setVariant(Fox.Type.SNOW));
        s.set(7, g + 1, 11, Blocks.SPRUCE_FENCE.defaultBlockState());
        s.set(7, g + 2, 11, Blocks.SPRUCE_FENCE.defaultBlockState());
        s.set(7, g + 3, 11, Blocks.LANTERN.defaultBlockState());

        // This must stay last. It adds a snow layer only on grass whose cell above is still air,
        // so the plank floor, the dirt path and every cell already holding a trunk, mob-free fence
        // or other block is left bare.
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
            if (s.get(x, g, z).is(Blocks.GRASS_BLOCK) && s.empty(x, g + 1, z))
                s.set(x, g + 1, z, Blocks.SNOW.defaultBlockState());
    }

    /**
     * Builds a log column of the given height and hangs leaf layers on it from the second log up.
     * A single leaf caps the trunk one block above its top.
     */
    private static void spruce(Scene s, int x, int y, int z, int height) {
        BlockState leaves = Blocks.SPRUCE_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        for (int i = 0; i < height; i++) s.set(x, y + i, z, Blocks.SPRUCE_LOG.defaultBlockState());
        for (int i = 1; i < height; i++) {
            // A layer is wide only on odd i with at least three logs still above it. For height 5,
            // i = 1 is wide and i = 2, 3 and 4 are narrow; for height 3 every layer is narrow.
            boolean wide = height - i >= 3 && i % 2 == 1;
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
                int dist = Math.abs(dx) + Math.abs(dz);
                // A wide layer is a diamond with Manhattan distance at most 3, clipped to the 5×5
                // square so corners such as (2,2) are excluded. A narrow layer is a plus shape,
                // and dist > 0 skips the trunk cell.
                boolean leaf = wide ? dist <= 3 : dist <= 1;
                if (leaf && dist > 0 && s.empty(x + dx, y + i, z + dz)) s.set(x + dx, y + i, z + dz, leaves);
            }
        }
        s.set(x, y + height, z, leaves);
    }

    private static void mossyGarden(Scene s) {
        // The fixed seed makes every garden identical. Adding or removing any random call shifts
        // every later pick.
        RandomSource random = RandomSource.create(20261015L);
        int size = 16;
        int[][] ground = new int[size][size];
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) {
            double d = Math.hypot(x - 4, z - 11);
            // Ground height is 2, raised to 3 within 4.5 of (4,11) and to 4 within 2.5. The cell
            // (4,11) itself sits at 4, so the tree trunk starts at y 5.
            int h = 2 + (d < 2.5 ? 2 : d < 4.5 ? 1 : 0);
            ground[x][z] = h;
            // Only the layer directly under the moss can become rooted dirt, one time in three.
            for (int y = 0; y <= h; y++) s.set(x, y, z, y == h ? Blocks.MOSS_BLOCK.defaultBlockState() :
                y == h - 1 && random.nextInt(3) == 0 ? Blocks.ROOTED_DIRT.defaultBlockState() : Blocks.DIRT.defaultBlockState());
        }

        int tx = 4, tz = 11;
        int ty = ground[tx][tz] + 1;
        for (int i = 0; i < 4; i++) s.set(tx, ty + i, tz, Blocks.OAK_LOG.defaultBlockState());
        // The canopy is an ellipsoid flattened in y, since dy counts double. At dy = ±1 only cells
        // with dx² + dz² ≤ 3 qualify. The dy = −1 layer overlaps the top log, and the empty check
        // keeps that log.
        for (int dx = -2; dx <= 2; dx++) for (int dy = -1; dy <= 1; dy++) for (int dz = -2; dz <= 2; dz++)
            if (dx * dx + dy * dy * 2 + dz * dz <= 5 && s.empty(tx + dx, ty + 4 + dy, tz + dz)) {
                var leaf = random.nextInt(3) == 0 ? Blocks.FLOWERING_AZALEA_LEAVES : Blocks.AZALEA_LEAVES;
                s.set(tx + dx, ty + 4 + dy, tz + dz, leaf.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
            }

        // A fallen log lying along x at z 12, placed on each column's own ground height.
        for (int x = 9; x <= 12; x++) s.set(x, ground[x][12] + 1, 12, Blocks.OAK_LOG.defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        s.set(10, ground[10][11] + 1, 11, Blocks.RED_MUSHROOM.defaultBlockState());
        s.set(12, ground[12][13] + 1, 13, Blocks.BROWN_MUSHROOM.defaultBlockState());

        // Each entry is {x, z, extra height}. The last entry stacks one stone on top of (12,4) and
        // is always mossy.
        int[][] rocks = { {12, 4, 0}, {13, 4, 0}, {12, 5, 0}, {13, 3, 0}, {12, 4, 1} };
        for (int[] r : rocks)
            s.set(r[0], ground[r[0]][r[1]] + 1 + r[2], r[1], (r[2] == 1 ? Blocks.MOSSY_COBBLESTONE :
                random.nextBoolean() ? Blocks.MOSSY_COBBLESTONE : Blocks.COBBLESTONE).defaultBlockState());

        // Short grass is listed twice, so it is drawn with weight 2 in 10.
        BlockState[] plants = {
            Blocks.SHORT_GRASS.defaultBlockState(), Blocks.SHORT_GRASS.defaultBlockState(),
            Blocks.FERN.defaultBlockState(), Blocks.MOSS_CARPET.defaultBlockState(),
            Blocks.AZALEA.defaultBlockState(), Blocks.FLOWERING_AZALEA.defaultBlockState(),
            Blocks.BLUE_ORCHID.defaultBlockState(), Blocks.AZURE_BLUET.defaultBlockState(),
            Blocks.ALLIUM.defaultBlockState(), Blocks.PINK_PETALS.defaultBlockState().setValue(BlockStateProperties.FLOWER_AMOUNT, 4)
        };
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) {
            int y = ground[x][z] + 1;
            // Each free surface cell has a 45% chance of one random plant. Cells already holding
            // the tree, log, mushrooms or rocks fail the empty check.
            if (s.empty(x, y, z) && random.nextInt(100) < 45) s.set(x, y, z, plants[random.nextInt(plants.length)]);
        }
        spawn(s, EntityType.FROG, 7.5, ground[7][6] + 1, 6.5, mob -> {});
        spawn(s, EntityType.FROG, 9.5, ground[9][9] + 1, 9.5, mob -> {});
        spawn(s, EntityType.RABBIT, 11.5, ground[11][7] + 1, 7.5, mob -> {});
    }

    private static void stormyLighthouse(Scene s) {
        RandomSource random = RandomSource.create(1987L);
        int sea = 5;
        int size = 16;
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) {
            double d = Math.hypot(x + 0.5 - 8, z + 0.5 - 8);
            // Island top heights come from distance to the cube centre, measured from block
            // centres. −1 marks open sea, where the seabed is sand or gravel at y 0–2 and water
            // fills y 3–5. The outer sand ring reaches y 5, level with the sea surface.
            int island = d < 2.5 ? 7 : d < 3.5 ? 6 : d < 4.6 ? 5 : -1;
            for (int y = 0; y < size; y++) {
                BlockState state = null;
                // Below the island top, stone is mixed with cobblestone one time in four. The top
                // itself is grass inside 3.5 and sand beyond.
                if (y <= island)
                    state = y < island ? (random.nextInt(4) == 0 ? Blocks.COBBLESTONE : Blocks.STONE).defaultBlockState() :
                        d < 3.5 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.SAND.defaultBlockState();
                else if (y <= 2)
                    state = (random.nextBoolean() ? Blocks.SAND : Blocks.GRAVEL).defaultBlockState();
                else if (y <= sea)
                    state = Blocks.WATER.defaultBlockState();
                // A null state leaves the cell untouched, so air above the water or the island is
                // never written.
                if (state != null) s.set(x, y, z, state);
            }
        }
        int[][] plus = { {0,0}, {1,0}, {-1,0}, {0,1}, {0,-1} };
        for (int y = 8; y <= 13; y++) {
            // (y − 8) / 2 changes every two layers, so y 8–13 run white, white, red, red, white,
            // white.
            Block stripe = ((y - 8) / 2) % 2 == 0 ? Blocks.WHITE_CONCRETE : Blocks.RED_CONCRETE;
            for (int[] p : plus) s.set(8 + p[0], y, 8 + p[1], stripe.defaultBlockState());
        }
        // The lamp layer keeps the same plus shape, with a sea lantern in the middle and glass on
        // the four arms.
        for (int[] p : plus) s.set(8 + p[0], 14, 8 + p[1], (p[0] == 0 && p[1] == 0 ?
            Blocks.SEA_LANTERN : Blocks.GLASS).defaultBlockState());
        s.set(8, 15, 8, Blocks.RED_CONCRETE.defaultBlockState());
        s.set(3, 6, 6, Blocks.MOSSY_COBBLESTONE.defaultBlockState());
        s.set(12, 6, 11, Blocks.COBBLESTONE.defaultBlockState());
        spawn(s, EntityType.COD, 3.5, 3, 9.5, mob -> {});
        spawn(s, EntityType.COD, 12.5, 3, 5.5, mob -> {});
        spawn(s, EntityType.COD, 8.5, 3, 13.5, mob -> {});
    }

    private static void shipInBottle(Scene s) {
        int size = 16;
        // Sand fills y 0–3 and water y 4–6. The keel at y 6 therefore replaces water, so the hull
        // floats at the surface.
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) for (int y = 0; y <= 6; y++)
            s.set(x, y, z, (y <= 3 ? Blocks.SAND : Blocks.WATER).defaultBlockState());
        BlockState hull = Blocks.SPRUCE_PLANKS.defaultBlockState();
        BlockState keel = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        // The keel is three wide except at x 4 and 11, where it narrows to the centre line to
        // taper the hull. The hull deck at y 7 is topped by slab rails at z 7 and 9.
        for (int x = 4; x <= 11; x++) {
            s.set(x, 6, 8, keel);
            if (x >= 5 && x <= 10) {
                s.set(x, 6, 7, keel);
                s.set(x, 6, 9, keel);
            }
            for (int z = 7; z <= 9; z++) s.set(x, 7, z, hull);
            s.set(x, 8, 7, Blocks.SPRUCE_SLAB.defaultBlockState());
            s.set(x, 8, 9, Blocks.SPRUCE_SLAB.defaultBlockState());
        }
        s.set(3, 7, 8, hull);
        s.set(12, 7, 8, hull);
        s.set(13, 8, 8, Blocks.SPRUCE_FENCE.defaultBlockState());
        // A two-block raised cabin at the stern, x 4–5, capped with dark oak slabs.
        for (int z = 7; z <= 9; z++) {
            s.set(4, 8, z, hull);
            s.set(5, 8, z, hull);
            s.set(4, 9, z, Blocks.DARK_OAK_SLAB.defaultBlockState());
            s.set(5, 9, z, Blocks.DARK_OAK_SLAB.defaultBlockState());
        }

        BlockState mast = Blocks.SPRUCE_FENCE.defaultBlockState();
        BlockState sail = Blocks.WHITE_WOOL.defaultBlockState();
        for (int y = 8; y <= 12; y++) s.set(8, y, 8, mast);
        for (int y = 8; y <= 11; y++) s.set(11, y, 8, mast);
        // Skipping z 8 keeps the mast fence in the middle of each sail. The main sail is three
        // high and the fore sail two.
        for (int z = 6; z <= 10; z++) {
            if (z == 8) continue;
            for (int y = 9; y <= 11; y++) s.set(8, y, z, sail);
            for (int y = 9; y <= 10; y++) s.set(11, y, z, sail);
        }
        // Replaces the top of the main mast, set at y 12 above, with a flag.
        s.set(8, 12, 8, Blocks.RED_WOOL.defaultBlockState());
        spawn(s, EntityType.TROPICAL_FISH, 2.5, 4.2, 8.5, mob -> {});
        spawn(s, EntityType.TROPICAL_FISH, 13.5, 4.2, 7.5, mob -> {});
    }

    private static void desertOasis(Scene s) {
        RandomSource random = RandomSource.create(1922L);
        int size = 16;
        int[][] ground = new int[size][size];
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) {
            // The sine and cosine terms together lie within ±1.3, so after rounding h is 2, 3 or
            // 4. At (0,0) the sum is 0.5, which Math.round turns into 1, giving h = 4.
            int h = 3 + (int) Math.round(Math.sin(x * 0.55 + z * 0.25) * 0.8 + Math.cos(z * 0.6) * 0.5);
            ground[x][z] = h;
            for (int y = 0; y <= h; y++)
                s.set(x, y, z, (y < h - 1 ? Blocks.SANDSTONE : Blocks.SAND).defaultBlockState());
        }

        int px = 10, pz = 4, base = 3;
        // Each step shrinks the square by one on every side and rises one block: 7×7 at y 4, 5×5,
        // 3×3, then a single chiseled block at y 7, centred on (10,4).
        for (int step = 0; step < 4; step++) {
            for (int x = px - 3 + step; x <= px + 3 - step; x++)
                for (int z = pz - 3 + step; z <= pz + 3 - step; z++)
                    s.set(x, base + 1 + step, z, (step == 3 ? Blocks.CHISELED_SANDSTONE :
                        Blocks.SMOOTH_SANDSTONE).defaultBlockState());
        }
        int ox = 5, oz = 10;
        for (int x = ox - 3; x <= ox + 3; x++) for (int z = oz - 3; z <= oz + 3; z++) {
            double d = Math.hypot(x - ox, z - oz);
            // Inside radius 2.2 the pond is dug: the ground is cleared down to y 2, refilled with
            // a sand bed and one layer of water, and the ground entry is lowered to 1 so later
            // placements read the new height.
            if (d < 2.2) {
                for (int y = 2; y <= ground[x][z]; y++) s.set(x, y, z, Blocks.AIR.defaultBlockState());
                s.set(x, 1, z, Blocks.SAND.defaultBlockState());
                s.set(x, 2, z, Blocks.WATER.defaultBlockState());
                ground[x][z] = 1;
            } else if (d < 3.4 && s.get(x, ground[x][z], z).is(Blocks.SAND)) {
                s.set(x, ground[x][z], z, Blocks.GRASS_BLOCK.defaultBlockState());
                if (random.nextInt(3) == 0 && s.empty(x, ground[x][z] + 1, z))
                    s.set(x, ground[x][z] + 1, z, Blocks.SHORT_GRASS.defaultBlockState());
            }
        }
        // (4,11) lies about 1.4 from the pond centre, so this pad sits on the water at y 2.
        s.set(ox - 1, 3, oz + 1, Blocks.LILY_PAD.defaultBlockState());

        int tx = ox + 2, tz = oz - 2;
        int ty = ground[tx][tz] + 1;
        // Each entry is an x shift applied before its log is placed. The last two logs step to x 6
        // and then 5, bending the trunk, and cx ends at the crown's column.
        int[][] trunk = { {0,0}, {0,0}, {0,0}, {-1,0}, {-1,0} };
        int cx = tx;
        for (int i = 0; i < trunk.length; i++) {
            cx += trunk[i][0];
            s.set(cx, ty + i, tz, Blocks.JUNGLE_LOG.defaultBlockState());
        }
        int top = ty + trunk.length;
        var palm = Blocks.JUNGLE_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        s.set(cx, top, tz, palm);
        // Each arm has one leaf level with the crown and a drooping tip two out and one lower.
        for (int[] d : new int[][] { {1,0}, {-1,0}, {0,1}, {0,-1} }) {
            s.set(cx + d[0], top, tz + d[1], palm);
            s.set(cx + d[0] * 2, top - 1, tz + d[1] * 2, palm);
        }
        s.set(cx + 1, top - 1, tz + 1, Blocks.COCOA.defaultBlockState());

        int[][] cacti = { {2, 3}, {13, 12}, {8, 13} };
        // The loop bound is redrawn on every check: i = 3 passes only when the draw is 1, and i =
        // 4 never passes. Each cactus is therefore two or three tall and uses three or four random
        // draws.
        for (int[] c : cacti) for (int i = 1; i <= 2 + random.nextInt(2); i++)
            if (s.empty(c[0], ground[c[0]][c[1]] + i, c[1]))
                s.set(c[0], ground[c[0]][c[1]] + i, c[1], Blocks.CACTUS.defaultBlockState());
        // Nine random columns are tried. Columns whose top is not sand or that are already
        // occupied are skipped without a retry.
        for (int i = 0; i < 9; i++) {
            int x = random.nextInt(size), z = random.nextInt(size);
            if (s.get(x, ground[x][z], z).is(Blocks.SAND) && s.empty(x, ground[x][z] + 1, z))
                s.set(x, ground[x][z] + 1, z, Blocks.DEAD_BUSH.defaultBlockState());
        }
        spawn(s, EntityType.CAMEL, 9.5, ground[9][11] + 1, 11.5, mob -> {});
        spawn(s, EntityType.RABBIT, 3.5, ground[3][6] + 1, 6.5,
            mob -> ((Rabbit) mob).setVariant(Rabbit.Variant.GOLD));
    }

    private static void coralReef(Scene s) {
        RandomSource random = RandomSource.create(1888L);
        int size = 16;
        int surface = 13;
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) {
            // The floor is at y 1, raised to 2 within 3 of (4,11), and water fills every cell up
            // to y 13.
            int floor = 1 + (Math.hypot(x - 4, z - 11) < 3.0 ? 1 : 0);
            for (int y = 0; y <= surface; y++)
                s.set(x, y, z, y <= floor ? (y == floor && random.nextInt(5) == 0 ? Blocks.GRAVEL :
                    Blocks.SAND).defaultBlockState() : Blocks.WATER.defaultBlockState());
        }
        Block[] corals = { Blocks.BRAIN_CORAL_BLOCK, Blocks.TUBE_CORAL_BLOCK, Blocks.FIRE_CORAL_BLOCK,
            Blocks.HORN_CORAL_BLOCK, Blocks.BUBBLE_CORAL_BLOCK };
        Block[] plants = { Blocks.BRAIN_CORAL, Blocks.TUBE_CORAL, Blocks.FIRE_CORAL, Blocks.HORN_CORAL,
            Blocks.BUBBLE_CORAL, Blocks.BRAIN_CORAL_FAN, Blocks.TUBE_CORAL_FAN, Blocks.FIRE_CORAL_FAN,
            Blocks.HORN_CORAL_FAN, Blocks.BUBBLE_CORAL_FAN };
        // Each entry is {x, z, height}. Within the 3×3 footprint, a cell at layer dy is kept only
        // while Manhattan distance plus dy ≤ height, so heads taper upward. A further one in five
        // is dropped for gaps.
        int[][] heads = { {10, 10, 3}, {12, 5, 2}, {5, 4, 2}, {8, 13, 1} };
        for (int[] h : heads) for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            for (int dy = 0; dy < h[2]; dy++)
                if (Math.abs(dx) + Math.abs(dz) + dy <= h[2] && random.nextInt(5) > 0)
                    s.set(h[0] + dx, 2 + dy, h[1] + dz, corals[random.nextInt(corals.length)].defaultBlockState());

        // Scans y 2–6 upward. Each water cell resting on a non-water, non-air block gets a 30%
        // roll, and the first success places a plant and ends the column, so a column gets at most
        // one.
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++)
            for (int y = 2; y < surface - 6; y++)
                if (s.get(x, y, z).is(Blocks.WATER) && !s.get(x, y - 1, z).is(Blocks.WATER)
                        && !s.get(x, y - 1, z).isAir() && random.nextInt(100) < 30) {
                    s.set(x, y, z, plants[random.nextInt(plants.length)].defaultBlockState());
                    break;
                }
        // Kelp is laid after the coral plants and overwrites any of them in its four fixed
        // columns. It reaches 6–9 tall, with the KELP tip on top of KELP_PLANT stems.
        for (int[] k : new int[][] { {2, 2}, {3, 8}, {13, 13}, {14, 8} }) {
            int height = 6 + random.nextInt(4);
            for (int i = 0; i < height; i++)
                s.set(k[0], 2 + i, k[1], (i == height - 1 ? Blocks.KELP : Blocks.KELP_PLANT)
                    .defaultBlockState());
        }
        // Seagrass searches only y 2–4. A repeated random column finds no water resting on sand
        // the second time, so fewer than 26 may appear.
        for (int i = 0; i < 26; i++) {
            int x = random.nextInt(size), z = random.nextInt(size);
            for (int y = 2; y < surface - 8; y++)
                if (s.get(x, y, z).is(Blocks.WATER) && s.get(x, y - 1, z).is(Blocks.SAND)) {
                    s.set(x, y, z, Blocks.SEAGRASS.defaultBlockState());
                    break;
                }
        }
        // Placed at y 3 because the mound at (4,11) raises the floor there to 2.
        s.set(4, 3, 11, Blocks.CHEST.defaultBlockState()
            .setValue(BlockStateProperties.WATERLOGGED, true));
        s.set(5, 3, 12, Blocks.SEA_PICKLE.defaultBlockState()
            .setValue(BlockStateProperties.PICKLES, 3));
        s.set(3, 3, 10, Blocks.SEA_PICKLE.defaultBlockState()
            .setValue(BlockStateProperties.PICKLES, 2));
        spawn(s, EntityType.TROPICAL_FISH, 6.5, 8, 7.5, mob -> {});
        spawn(s, EntityType.TROPICAL_FISH, 11.5, 9, 3.5, mob -> {});
        spawn(s, EntityType.TROPICAL_FISH, 3.5, 7, 13.5, mob -> {});
        spawn(s, EntityType.AXOLOTL, 9.5, 4, 8.5, mob -> {});
    }

    private static void starlitCamp(Scene s) {
        RandomSource random = RandomSource.create(1610L);
        int size = 16;
        int[][] ground = new int[size][size];
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) {
            double d = Math.hypot(x + 0.5 - 8, z + 0.5 - 8);
            // Ground is 3, plus 1 within 5.5 of the centre and plus 2 within 3. Grass tops two
            // layers of dirt, with stone below.
            int h = 3 + (d < 3.0 ? 2 : d < 5.5 ? 1 : 0);
            ground[x][z] = h;
            for (int y = 0; y <= h; y++)
                s.set(x, y, z, (y == h ? Blocks.GRASS_BLOCK : y < h - 2 ? Blocks.STONE : Blocks.DIRT)
                    .defaultBlockState());
        }

        BlockState wool = Blocks.WHITE_WOOL.defaultBlockState();
        BlockState stairs = Blocks.BIRCH_STAIRS.defaultBlockState();
        // ground[7][7] is 5 because the cell is inside the raised centre. The campfire at (9,9)
        // also falls inside, so g + 1 lands on its surface.
        int g = ground[7][7];
        for (int x = 6; x <= 8; x++) {
            // Opposite-facing stair rows with a wool ridge form the tent roof. The wool at (6,
            // g+1, 6) closes one end.
            s.set(x, g + 1, 5, stairs.setValue(StairBlock.FACING, Direction.SOUTH));
            s.set(x, g + 1, 7, stairs.setValue(StairBlock.FACING, Direction.NORTH));
            s.set(x, g + 2, 6, wool);
        }
        s.set(6, g + 1, 6, wool);
        s.set(9, g + 1, 9, Blocks.CAMPFIRE.defaultBlockState());
        s.set(11, ground[11][9] + 1, 9, Blocks.SPRUCE_LOG.defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z));
        s.set(9, ground[9][11] + 1, 11, Blocks.SPRUCE_LOG.defaultBlockState()
            .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));

        // Each amethyst block replaces the grass top, so the later flower pass skips these
        // columns.
        for (int[] a : new int[][] { {3, 4}, {12, 4}, {4, 12}, {13, 12} }) {
            int y = ground[a[0]][a[1]];
            s.set(a[0], y, a[1], Blocks.AMETHYST_BLOCK.defaultBlockState());
            s.set(a[0], y + 1, a[1], Blocks.AMETHYST_CLUSTER.defaultBlockState());
        }
        spruce(s, 3, ground[3][8] + 1, 8, 4);
        // The flower pass runs last so the tent, logs and tree are already occupied, and 18% of
        // free grass tops get a plant.
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++)
            if (s.get(x, ground[x][z], z).is(Blocks.GRASS_BLOCK) && s.empty(x, ground[x][z] + 1, z)
                    && random.nextInt(100) < 18)
                s.set(x, ground[x][z] + 1, z, (random.nextBoolean() ? Blocks.SHORT_GRASS :
                    Blocks.LILY_OF_THE_VALLEY).defaultBlockState());
        spawn(s, EntityType.FOX, 10.5, g + 1, 7.5, mob -> {});
    }

    private static void lavaCavern(Scene s) {
        RandomSource random = RandomSource.create(1321L);
        int size = 16;
        int[][] ground = new int[size][size];
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) {
            double d = Math.hypot(x + 0.5 - 8, z + 0.5 - 8);
            // Inside 3.2 of the centre the ground drops to y 1 for the lava pool. Beyond 5.0 it
            // rises to 3, otherwise it is 2.
            int h = d < 3.2 ? 1 : 2 + (d > 5.0 ? 1 : 0);
            ground[x][z] = h;
            for (int y = 0; y <= h; y++)
                s.set(x, y, z, (random.nextInt(9) == 0 ? Blocks.NETHER_QUARTZ_ORE :
                    Blocks.NETHERRACK).defaultBlockState());
            // Lava sits at y 2 on top of the pool floor.
            if (d < 3.2) s.set(x, 2, z, Blocks.LAVA.defaultBlockState());
        }
        // Each entry is {x, z, height}. Basalt runs from just above the ground to ground + height,
        // topped with glowstone. At (3,4) the ground is 3, so the pillar fills y 4–10 and
        // glowstone sits at 11.
        for (int[] p : new int[][] { {3, 4, 7}, {12, 11, 9}, {11, 3, 5} }) {
            for (int y = ground[p[0]][p[1]] + 1; y <= ground[p[0]][p[1]] + p[2]; y++)
                s.set(p[0], y, p[1], Blocks.BASALT.defaultBlockState());
            s.set(p[0], ground[p[0]][p[1]] + p[2] + 1, p[1], Blocks.GLOWSTONE.defaultBlockState());
        }
        for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) {
            int y = ground[x][z];
            // Only netherrack tops with air above qualify. This excludes quartz-ore tops, pillar
            // bases and the pool floor, which is covered by lava.
            if (!s.get(x, y, z).is(Blocks.NETHERRACK) || !s.empty(x, y + 1, z)) continue;
            boolean crimson = x < 7 && z > 8;
            // The two zones cannot overlap because their x ranges are disjoint. Tops outside both
            // stay netherrack.
            boolean warped = x > 9 && z > 6 && z < 12;
            if (crimson || warped) {
                s.set(x, y, z, (crimson ? Blocks.CRIMSON_NYLIUM : Blocks.WARPED_NYLIUM)
                    .defaultBlockState());
                if (random.nextInt(100) < 40)
                    s.set(x, y + 1, z, (crimson
                        ? random.nextBoolean() ? Blocks.CRIMSON_ROOTS : Blocks.CRIMSON_FUNGUS
                        : random.nextBoolean() ? Blocks.WARPED_ROOTS : Blocks.WARPED_FUNGUS)
                        .defaultBlockState());
            }
        }
        // Two brick posts at x 6 and 9 joined by a lintel at y 7 form a gateway on the z 2 row.
        for (int y = 3; y <= 6; y++) {
            s.set(6, y, 2, Blocks.NETHER_BRICKS.defaultBlockState());
            s.set(9, y, 2, Blocks.NETHER_BRICKS.defaultBlockState());
        }
        for (int x = 6; x <= 9; x++) s.set(x, 7, 2, Blocks.NETHER_BRICKS.defaultBlockState());
        s.set(7, 7, 3, Blocks.NETHER_BRICK_FENCE.defaultBlockState());
        s.set(12, ground[12][13], 13, Blocks.SOUL_SAND.defaultBlockState());
        s.set(12, ground[12][13] + 1, 13, Blocks.SOUL_FIRE.defaultBlockState());
        spawn(s, EntityType.STRIDER, 8.5, 2.5, 8.5, mob -> {});
    }

    private static void spawn(Scene s, EntityType<? extends Mob> type, double x, double y,
                              double z, Consumer<Mob> setup) {
        // A null from create skips the mob entirely, with no error.
        Mob mob = type.create(s.level());
        if (mob == null) return;
        // Local coordinates are added to the scene corner; the .5 offsets centre mobs on a block.
        // Yaw comes from the level's random source rather than the scene seed, so facing differs
        // between builds.
        mob.moveTo(s.min().getX() + x, s.min().getY() + y, s.min().getZ() + z,
            s.level().random.nextFloat() * 360.0F, 0.0F);
        // The EVENT spawn reason and null group data are passed. This may assign random traits,
        // which the setup callback can then replace.
        mob.finalizeSpawn(s.level(), s.level().getCurrentDifficultyAt(mob.blockPosition()),
            MobSpawnType.EVENT, null);
        mob.setPersistenceRequired();
        setup.accept(mob);
        // The entity is added to the world only after persistence and setup are applied, so it
        // joins fully configured.
        s.level().addFreshEntity(mob);
    }
}
