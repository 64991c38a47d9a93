package com.solvonex.worldsinglass;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Where the miniature sits in a globe: the size of one block ({@code cell}),
 * where in the block the model is centred, which point of the space is the
 * pivot, and the space's scale.
 */
public record MiniatureLayout(float cell, Vec3 center, Vec3 pivot, int scale) {
    public static final float BALL_RADIUS = 0.28125f;
    public static final float BALL_CENTER_Y = 0.453125f;
    public static final float CASE_WIDTH = 0.625f;
    public static final float CASE_FLOOR = 0.0625f;
    /** Where the ship bottle's model is centred. */
    public static final float BOTTLE_Y = 0.328125f;
    public static final float BOTTLE_MID_X = 0.421875f;
    public static final float BOTTLE_CELL = 0.0375f;
    /** The nether jar's walls, floor and top. */
    public static final float JAR_RADIUS = 0.296875f;
    public static final float JAR_INNER = 0.275f;
    public static final float JAR_FLOOR = 0.0625f;
    public static final float JAR_TOP = 0.78125f;

    /** Layouts for globes without a snapshot, one per kind. */
    private static final Map<GlobeKind, MiniatureLayout> DEFAULT_LAYOUTS = new EnumMap<>(GlobeKind.class);

    static {
        // Built once per kind with no snapshot (size 16, scale 1).
        for (GlobeKind k : GlobeKind.values()) {
            DEFAULT_LAYOUTS.put(k, compute(k, null));
        }
    }

    public static MiniatureLayout of(GlobeKind kind, @Nullable GlobeSnapshot snapshot) {
        return snapshot != null ? snapshot.layout(kind) : DEFAULT_LAYOUTS.get(kind);
    }

    public static MiniatureLayout compute(GlobeKind kind, @Nullable GlobeSnapshot snapshot) {
        // Without a snapshot, half is 8.
        int size = snapshot != null ? snapshot.size() : GlobeSpace.DEFAULT_SIZE;
        int scale = snapshot != null ? snapshot.scale() : 1;
        float half = size / 2.0f;
        return switch (kind) {
            case SNOW_GLOBE, STORM_GLOBE, DESERT_GLOBE, STAR_GLOBE -> {
                // Fit the content's reach into the ball, never shrinking below an eight-block reach.
                double reach = snapshot != null ? Math.min(snapshot.contentRadius(), half * 1.1125) : half * 1.1125;
                // With no snapshot, reach is 8 × 1.1125 = 8.9, so cell is 0.264375 / 8.9 ≈ 0.0297.
                // Any reach below 8 is treated as 8.
                float cell = 0.264375f / (float) Math.max(reach, 8.0);
                yield new MiniatureLayout(cell, new Vec3(0.5, BALL_CENTER_Y, 0.5), new Vec3(half, half, half), scale);
            }
            // At size 16 the cell is 0.0375, the same as BOTTLE_CELL.
            case SHIP_BOTTLE -> new MiniatureLayout(0.6f / size, new Vec3(BOTTLE_MID_X, BOTTLE_Y, 0.5),
                new Vec3(half, half, half), scale);
            // The pivot's Y is 0, so the bottom of the space rests on the floor rather than being
            // centred.
            case TERRARIUM, AQUARIUM -> new MiniatureLayout(CASE_WIDTH / size, new Vec3(0.5, 0.0645, 0.5),
                new Vec3(half, 0.0, half), scale);
            case NETHER_JAR -> new MiniatureLayout(JAR_INNER / (float) GlobeKind.jarRadius(size),
                new Vec3(0.5, 0.0645, 0.5), new Vec3(half, 0.0, half), scale);
        };
    }

    /** Blocks of globe space per world block for a globe shown at
     *  {@code display}. */
    public double worldToSpace(int display) {
        // For example, scale 1, cell 0.0375 and display 1 give about 26.7 space blocks per world
        // block.
        return scale / (cell * display);
    }
}
