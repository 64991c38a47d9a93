package com.solvonex.worldsinglass;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The globe kinds: each with its own name, pocket-space shape and block shape. */
public enum GlobeKind {
    SNOW_GLOBE("snow_globe", Space.SPHERE, ballOnPedestal()),
    TERRARIUM("terrarium", Space.CUBE, Block.box(2, 0, 2, 14, 12, 14)),
    STORM_GLOBE("storm_globe", Space.SPHERE, ballOnPedestal()),
    SHIP_BOTTLE("ship_bottle", Space.BOTTLE, Block.box(1.5, 0, 3.5, 15.6, 9.3, 12.5)),
    DESERT_GLOBE("desert_globe", Space.SPHERE, ballOnPedestal()),
    AQUARIUM("aquarium", Space.CUBE, Block.box(2, 0, 2, 14, 12, 14)),
    STAR_GLOBE("star_globe", Space.SPHERE, ballOnPedestal()),
    NETHER_JAR("nether_jar", Space.JAR, Block.box(3, 0, 3, 13, 14, 13));

    /**
     * Shape of the pocket space. {@code BOTTLE} is a cylinder lying along x,
     * round across y and z. {@code JAR} is an upright cylinder, round across
     * x and z and the full height of the space.
     */
    public enum Space {
        SPHERE, CUBE, BOTTLE, JAR;

        /** Whether imported builds rest on the floor instead of being centered. */
        public boolean hasFloor() {
            return this == CUBE || this == JAR;
        }
    }

    private static VoxelShape ballOnPedestal() {
        // Units are sixteenths of a block: the pedestal spans 0–2.75 and the ball sits on it, 9
        // across.
        VoxelShape base = Block.box(4, 0, 4, 12, 2.75, 12);
        VoxelShape sphere = Block.box(3.5, 2.75, 3.5, 12.5, 11.75, 12.5);
        return Shapes.or(base, sphere);
    }

    /** Radius of the bottle's cross-section, as a fraction of size. */
    public static double bottleRadius(int size) {
        // 11/32 of the size: size 32 gives radius 11, so the bottle is 22 across.
        return size * 11 / 32.0;
    }

    /** Radius of the jar's cylinder, as a fraction of size. */
    public static double jarRadius(int size) {
        // Size 32 gives radius 12.8.
        return size * 0.4;
    }

    private final String name;
    public final Space space;
    /** The block's shape. */
    public final VoxelShape shape;

    GlobeKind(String name, Space space, VoxelShape shape) {
        this.name = name;
        this.space = space;
        this.shape = shape;
    }

    public String getName() {return this.name;}

    public static GlobeKind byName(String name) {
        for (GlobeKind kind : values()) {
            if (kind.name.equals(name)) return kind;
        }
        // Any unknown name becomes a snow globe.
        return SNOW_GLOBE; // default for unknown names
    }

    // -- Geometry -----------------------------------------------------------

    /** Whether the cell at (x, y, z), measured from the pocket corner, lies inside the space. */
    public boolean inside(int x, int y, int z, int size) {
        // Anything outside the size³ box is outside every shape.
        if (x < 0 || y < 0 || z < 0 || x >= size || y >= size || z >= size) return false;
        // Each cell is tested at its centre: with size 16, c = 8 and cell 0 has dx = −7.5.
        double c = size / 2.0;
        double dx = x + 0.5 - c;
        double dy = y + 0.5 - c;
        double dz = z + 0.5 - c;
        return switch (space) {
            case SPHERE -> dx * dx + dy * dy + dz * dz <= c * c;
            case CUBE -> true;
            // Round across (y, z); the full length along x.
            case BOTTLE -> dy * dy + dz * dz <= bottleRadius(size) * bottleRadius(size);
            // Round across (x, z); the full height along y.
            case JAR -> dx * dx + dz * dz <= jarRadius(size) * jarRadius(size);
        };
    }

    /**
     * Whether a build of the given dimensions fits the space at this size:
     * a sphere must hold the box's whole diagonal; the bottle bounds the
     * length and the diagonal of the (y, z) cross-section; the jar bounds the
     * height and the diagonal of the (x, z) footprint.
     */
    public boolean fits(int sx, int sy, int sz, int size) {
        return switch (space) {
            // A 10×10×10 build has a diagonal of about 17.32, so it needs a size of at least
            // 17.33.
            case SPHERE -> Math.sqrt(sx * sx + sy * sy + sz * sz) / 2 <= size / 2.0;
            case CUBE -> sx <= size && sy <= size && sz <= size;
            // Size 32 gives radius 11. A 16×12 cross-section has diagonal 20 and half of that is
            // 10, so it fits.
            case BOTTLE -> sx <= size && Math.sqrt(sy * sy + sz * sz) / 2 <= bottleRadius(size);
            case JAR -> sy <= size && Math.sqrt(sx * sx + sz * sz) / 2 <= jarRadius(size);
        };
    }
}
