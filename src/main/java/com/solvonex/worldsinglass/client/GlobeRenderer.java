/*
 * Draws glass display blocks: a miniature copy of a captured world section, its mobs, weather-like
 * particles and a see-through glass shell, all scaled and turned to match the block's size, facing
 * and spin. render prepares per-block client state, the camera direction and the shake timing. It
 * then calls renderPlaced, which draws the base, the name plate and the wobble, and hands off to
 * renderGlobe, which picks the contents, particles and shell for each kind. The ball, bottle and
 * jar meshes are built once when the class loads, with outward-wound quads. Each vertex's alpha
 * depends on the view direction. Particles come from fixed-seed tables, so every frame redraws the
 * same pattern moved only by game time.
 */
package com.solvonex.worldsinglass.client;

import static com.solvonex.worldsinglass.MiniatureLayout.BALL_CENTER_Y;
import static com.solvonex.worldsinglass.MiniatureLayout.BALL_RADIUS;
import static com.solvonex.worldsinglass.MiniatureLayout.BOTTLE_MID_X;
import static com.solvonex.worldsinglass.MiniatureLayout.BOTTLE_Y;
import static com.solvonex.worldsinglass.MiniatureLayout.CASE_WIDTH;
import static com.solvonex.worldsinglass.MiniatureLayout.JAR_FLOOR;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.solvonex.worldsinglass.DisplaySize;
import com.solvonex.worldsinglass.GlobeBlock;
import com.solvonex.worldsinglass.GlobeBlockEntity;
import com.solvonex.worldsinglass.GlobeKind;
import com.solvonex.worldsinglass.GlobeSavedData;
import com.solvonex.worldsinglass.GlobeSnapshot;
import com.solvonex.worldsinglass.MiniatureLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One renderer instance holds only the block render dispatcher. All meshes, seed tables and caches
 * are static and shared by every globe drawn.
 */
public class GlobeRenderer implements BlockEntityRenderer<GlobeBlockEntity> {
    /**
     * A block-atlas sprite. Only its centre UV is sampled, so each glass vertex takes a single
     * texel colour and all shading comes from vertex colour and alpha.
     */
    private static final ResourceLocation GLASS =
            ResourceLocation.fromNamespaceAndPath("worldsinglass", "block/globe_ball");
    /**
     * The one texture behind every particle box, cross quad and the name plate, drawn through
     * entityTranslucent so that vertex alpha fades them.
     */
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("worldsinglass", "textures/entity/snowflake.png");
    /**
     * The sphere has 15 rings of 28 vertices (420 in all) and 14 × 28 = 392 quads.
     */
    private static final int BALL_LATITUDES = 14;
    private static final int BALL_LONGITUDES = 28;

    /**
     * Pairs of (position along the bottle, radius), both in sixteenths of a block, lathed around a
     * horizontal axis at BOTTLE_Y. The first step, with radius 0 to 3.85 at x 1.5, is the flat
     * closed end. Then come the body to x 12, a taper to radius 1.5 and a neck to x 15. Four steps
     * × 24 segments give 96 quads.
     */
    private static final float[][] BOTTLE_PROFILE = {
            {1.5f, 0.0f}, {1.5f, 3.85f}, {12.0f, 3.85f}, {13.2f, 1.5f}, {15.0f, 1.5f}};
    private static final int BOTTLE_SEGMENTS = 24;

    /**
     * Fixed light direction, added to the eye to form the half vector for the glass highlight.
     */
    private static final Vec3 LIGHT = new Vec3(0.35, 1.0, 0.25).normalize();
    private static final Vec3 ITEM_EYE = new Vec3(0.6, 0.45, 0.65).normalize();

    /**
     * Fixed seeds make each table identical every run, so particle paths never change between
     * sessions. Only the row counts (70, 90, 10, 46, 40, 30) differ in use.
     */
    private static final float[][] FLAKES = seeds(70, 1225L);
    private static final float[][] DROPS = seeds(90, 77L);
    private static final float[][] CLOUDS = seeds(10, 4242L);
    private static final float[][] STARS = seeds(46, 31337L);
    private static final float[][] EMBERS = seeds(40, 666L);
    private static final float[][] BUBBLES = seeds(30, 4711L);

    /**
     * Pairs of (height, radius) in sixteenths: a floor disc at y 1 out to radius 4.75, a straight
     * wall up to y 12, then a lip turning in to radius 4.25 at y 12.5. Three steps × 24 segments
     * give 72 quads.
     */
    private static final float[][] JAR_PROFILE = {{1f, 0f}, {1f, 4.75f}, {12f, 4.75f}, {12.5f, 4.25f}};

    /**
     * Each row is {x, z, phase, speed, angle}. x and z lie on the unit disc, and the square root
     * on the radius keeps them spread evenly by area rather than bunched at the centre. The phase
     * is in [0,1), the speed in [0.6,1.1) and the angle in [0,6.28).
     */
    private static float[][] seeds(int count, long seed) {
        java.util.Random random = new java.util.Random(seed);
        float[][] out = new float[count][];
        for (int i = 0; i < count; i++) {
            double a = random.nextDouble() * Math.PI * 2, r = Math.sqrt(random.nextDouble());
            out[i] = new float[]{(float) (Math.cos(a) * r), (float) (Math.sin(a) * r),
                    random.nextFloat(), 0.6f + random.nextFloat() * 0.5f, random.nextFloat() * 6.28f};
        }
        return out;
    }

    private final BlockRenderDispatcher blocks;

    /**
     * The dispatcher is kept so the base block model can be drawn again at display scale.
     */
    public GlobeRenderer(BlockEntityRendererProvider.Context context) {
        this.blocks = context.getBlockRenderDispatcher();
    }

    /**
     * Block-local centre of the glass before facing and display scale are applied. It is used only
     * to aim the camera vector from the glass rather than from the block corner.
     */
    private static Vec3 glassCenter(GlobeKind kind) {
        return switch (kind) {
            case SNOW_GLOBE -> new Vec3(0.5, BALL_CENTER_Y, 0.5);
            case NETHER_JAR -> new Vec3(0.5, 0.421875, 0.5);
            case SHIP_BOTTLE -> new Vec3(BOTTLE_MID_X, BOTTLE_Y, 0.5);
            case TERRARIUM, AQUARIUM -> new Vec3(0.5, 0.375, 0.5);
            default -> new Vec3(0.5, BALL_CENTER_Y, 0.5);
        };
    }

    /** Local y of the base top for each kind. */
    private static float baseTop(GlobeKind kind) {
        // Also the pivot the shake in renderPlaced rocks the glass about.
        return switch (kind) {
            // Terrarium and aquarium never wobble. When they spin they are treated as external in
            // render, so this zero is never used to drop them.
            case TERRARIUM, AQUARIUM -> 0f;
            case SHIP_BOTTLE -> 3f / 32f;
            case NETHER_JAR -> 2f / 32f;
            default -> 5.5f / 32f;
        };
    }

    /** Per-glass view data passed through the render tree. */
    public record Look(int phase, int season, @org.jetbrains.annotations.Nullable net.minecraft.network.chat.Component name) {
        /**
         * Phase 0 and season 0 with no name. Each of those integers falls through to the default
         * branch of the switches that read it.
         */
        public static final Look DEFAULT = new Look(0, 0);

        public Look(int phase, int season) {
            this(phase, season, null);
        }

        public Look named(@org.jetbrains.annotations.Nullable net.minecraft.network.chat.Component name) {
            return new Look(phase, season, name);
        }

        /**
         * CompoundTag.getInt gives 0 for a missing key, so a tag without these entries yields
         * DEFAULT's values.
         */
        public static Look of(net.minecraft.nbt.CompoundTag tag) {
            return new Look(tag.getInt("Phase"), tag.getInt("Season"));
        }
    }

    /**
     * Caps the sky light inside the glass by the day phase; star globes stay dark, while the
     * nether jar and aquarium keep the outside light.
     */
    static int insideLight(GlobeKind kind, int phase, int light) {
        // These two kinds get the raw packed light, with no day-phase cap.
        if (kind == GlobeKind.NETHER_JAR || kind == GlobeKind.AQUARIUM) return light;
        // Example: night caps sky light at 4, while block light passes through unchanged.
        int cap = kind == GlobeKind.STAR_GLOBE ? 4 : switch (phase) {
            case GlobeSavedData.PHASE_SUNSET -> 10;
            case GlobeSavedData.PHASE_NIGHT -> 4;
            case GlobeSavedData.PHASE_SUNRISE -> 11;
            default -> 15;
        };
        // Only the sky half is capped. For example, block 7 and sky 15 at sunset become block 7
        // and sky 10.
        return LightTexture.pack(LightTexture.block(light), Math.min(LightTexture.sky(light), cap));
    }

    @Override
    public void render(GlobeBlockEntity globe, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light, int overlay) {
        // Rendering needs a client level for the camera, game time and the miniature cache, so in
        // any other level nothing is drawn.
        if (!(globe.getLevel() instanceof ClientLevel level)) {
            return;
        }
        // The client state is created lazily and stored back on the block entity, so mob and
        // thunder bookkeeping persists across frames for this block.
        ClientGlobeState state = globe.renderState instanceof ClientGlobeState ready
                ? ready : (ClientGlobeState) (globe.renderState = new ClientGlobeState());
        // Pending entity updates are taken once and fed to the mob set before drawing, so the mobs
        // reflect the latest sync.
        net.minecraft.nbt.ListTag update = globe.takeEntityUpdate();
        if (update != null) {
            state.mobs.update(update, level);
        }
        // The snapshot is compared by reference. When it changes, the previous one is released
        // from MiniatureCache, and the first snapshot has nothing to release.
        if (state.lastSnapshot != globe.getSnapshot()) {
            if (state.lastSnapshot != null) MiniatureCache.release(state.lastSnapshot);
            state.lastSnapshot = globe.getSnapshot();
        }
        BlockPos at = globe.getBlockPos();
        net.minecraft.world.level.block.state.BlockState blockState = globe.getBlockState();
        // Missing properties fall back to no rotation and size 1, so block states without these
        // properties still render.
        int quarter = blockState.hasProperty(GlobeBlock.FACING)
                ? GlobeBlock.quarterTurns(blockState.getValue(GlobeBlock.FACING)) : 0;
        int size = blockState.hasProperty(GlobeBlock.DISPLAY)
                ? blockState.getValue(GlobeBlock.DISPLAY).scale : 1;
        float angle = (float) Math.toRadians(-90 * quarter);
        // The glass centre is moved from block centre, scaled by display size and rotated by
        // facing, so the camera vector starts at the glass where it is actually drawn.
        Vec3 gc = glassCenter(globe.kind()).subtract(0.5, 0, 0.5).scale(size).yRot(angle).add(0.5, 0, 0.5);
        Vec3 fromEntity = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition()
                .subtract(Vec3.atLowerCornerOf(at).add(gc));
        // The view direction is turned back by the facing angle so it sits in the unrotated frame
        // in which the glass meshes are built.
        Vec3 eye = fromEntity.normalize().yRot(-angle);
        // The count is 0 at the shake tick and reaches 1 after 70 ticks. renderPlaced only wobbles
        // while it lies in [0,1). For example, 35 ticks in gives 0.5.
        float shake = (level.getGameTime() - globe.shakeStart + partialTick) / 70f;
        // Game time is wrapped at 240000 ticks so the float keeps enough precision for the partial
        // tick. Animations jump once at each wrap.
        float anim = level.getGameTime() % 240000L + partialTick;
        boolean spinning = blockState.hasProperty(GlobeBlock.SPINNING)
                && blockState.getValue(GlobeBlock.SPINNING);
        if (spinning) {
            // 0.75 degrees per tick, so one full turn takes 480 ticks.
            float spin = (anim * 0.75f) % 360f;
            // The spin pose is pushed here and popped after renderPlaced, and only when spinning,
            // so the push and the pop always match.
            poseStack.pushPose();
            poseStack.translate(0.5f, 0, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(spin));
            poseStack.translate(-0.5f, 0, -0.5f);
            // The eye is turned back by the spin, as by the facing, so the glass's shading keeps
            // facing the camera while the pose turns.
            eye = eye.yRot((float) Math.toRadians(-spin));
        }
        // Spinning globes of the other kinds are not external. They are lowered by baseTop, draw
        // without their own base, and get no name plate.
        boolean external = !spinning || globe.kind() == GlobeKind.TERRARIUM || globe.kind() == GlobeKind.AQUARIUM;
        if (!external)
            poseStack.translate(0, -baseTop(globe.kind()), 0);
        // ownBase is true only for a spinning terrarium or aquarium, which must then draw its base
        // model itself.
        renderPlaced(blockState, globe.kind(), globe.getSnapshot(), poseStack, buffers, light,
                anim, blocks, eye, state, level, at, shake, spinning && external,
                new Look(globe.phase(), globe.season(), external ? globe.name() : null));
        if (spinning)
            poseStack.popPose();
    }

    /** Draws a globe's interior, glass, name plate and shaking contents at its block position. */
    static void renderPlaced(net.minecraft.world.level.block.state.BlockState blockState,
            GlobeKind kind, @org.jetbrains.annotations.Nullable GlobeSnapshot snapshot,
            PoseStack poseStack, MultiBufferSource buffers, int light, float anim, BlockRenderDispatcher blocks,
            @org.jetbrains.annotations.Nullable Vec3 eye, @org.jetbrains.annotations.Nullable ClientGlobeState state,
            ClientLevel level, BlockPos at, float shake, boolean ownBase, Look look) {
        int quarter = blockState.hasProperty(GlobeBlock.FACING)
                ? GlobeBlock.quarterTurns(blockState.getValue(GlobeBlock.FACING)) : 0;
        int size = blockState.hasProperty(GlobeBlock.DISPLAY)
                ? blockState.getValue(GlobeBlock.DISPLAY).scale : 1;
        // The shake window becomes a decaying weight: (1 − shake)², so 1 at the start and 0 at the
        // end. For example, shake 0.5 gives 0.25. Negative or finished values give 0.
        float bump = shake >= 0 && shake < 1f ? (1f - shake) * (1f - shake) : 0f;
        poseStack.pushPose();
        // Scaling and turning happen about the block's bottom centre, so a large display grows up
        // and outward from the block's footprint.
        poseStack.translate(0.5f, 0, 0.5f);
        poseStack.scale(size, size, size);
        poseStack.mulPose(Axis.YP.rotationDegrees(-90 * quarter));
        poseStack.translate(-0.5f, 0, -0.5f);
        // The base is drawn as a small, east-facing, still block, because this pose already
        // carries the scale and facing. Drawing the real state would apply them twice.
        if (size > 1 || ownBase)
            blocks.renderSingleBlock(blockState.setValue(GlobeBlock.DISPLAY, DisplaySize.SMALL)
                            .setValue(GlobeBlock.FACING, Direction.EAST).setValue(GlobeBlock.SPINNING, false),
                    poseStack, buffers, light, OverlayTexture.NO_OVERLAY, net.neoforged.neoforge.client.model.data.ModelData.EMPTY, null);
        // The plate is drawn before the wobble transform, so it stays still while the glass rocks.
        if (look.name() != null)
            renderNamePlate(kind, look.name(), poseStack, buffers, light);
        boolean wobbles = kind != GlobeKind.TERRARIUM && kind != GlobeKind.AQUARIUM;
        if (bump > 0 && wobbles) {
            float pivot = baseTop(kind);
            // The roll in degrees. For example, shake 0.1 gives bump 0.81 and sin(3.8) ≈ −0.612,
            // so the angle is about −4.5°. The X tilt is 0.6 of that.
            float angle = (float) Math.sin(shake * 38f) * 9 * bump;
            poseStack.translate(0.5f, pivot, 0.5f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(angle));
            poseStack.mulPose(Axis.XP.rotationDegrees(angle * 0.6f));
            poseStack.translate(-0.5f, -pivot, -0.5f);
        }
        // The decayed bump, not the raw shake, is passed on as renderGlobe's shake, so every
        // particle stir fades out as the wobble does. The block position's long form seeds the
        // storm and the stars.
        renderGlobe(kind, snapshot, poseStack, buffers, light, anim, blocks, eye, state,
                at.asLong(), level, at, bump, look);
        poseStack.popPose();
    }

    /**
     * Text widths cached by the name's plain string. The map is emptied once it passes 256
     * entries, so its size stays bounded.
     */
    private static final java.util.Map<String, Integer> NAME_WIDTHS = new java.util.HashMap<>();

    /** Draws the globe's name on a small plate at the front of the base. */
    private static void renderNamePlate(GlobeKind kind, net.minecraft.network.chat.Component name,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Per kind: z is the base's front face, y is the plate's centre height and plateWidth is
        // the maximum width, all in sixteenths.
        float z, y, plateWidth;
        switch (kind) {
            case SHIP_BOTTLE -> { z = 12.5f; y = 1.25f; plateWidth = 9; }
            case NETHER_JAR -> { z = 13f; y = 0.5f; plateWidth = 8; }
            case TERRARIUM, AQUARIUM -> { z = 14f; y = 0.5f; plateWidth = 10; }
            default -> { z = 12f; y = 1f; plateWidth = 7; }
        }
        net.minecraft.client.gui.Font font = Minecraft.getInstance().font;
        int textWidth = NAME_WIDTHS.computeIfAbsent(name.getString(), s -> font.width(name));
        if (NAME_WIDTHS.size() > 256) NAME_WIDTHS.clear();
        // Only draw the text when the plate is close enough to read.
        org.joml.Matrix4f m = poseStack.last().pose();
        // The length of the matrix's first column is the current X scale, and the length of its
        // translation is the distance to the plate origin in camera-relative space.
        float scaleX = (float) Math.sqrt(m.m00() * m.m00() + m.m01() * m.m01() + m.m02() * m.m02());
        float camDist = (float) Math.sqrt(m.m30() * m.m30() + m.m31() * m.m31() + m.m32() * m.m32());
        // The threshold grows with scale, so a size-2 display shows its text out to about 24
        // blocks instead of 12.
        boolean readable = camDist < 12f * Math.max(scaleX, 1e-6f);

        // Font pixels become block units, capped at 0.00859375, or shrunk so the text fills 90% of
        // the plate. For example, width 7 and text 50 px give min(0.00859375, 0.39375/50 =
        // 0.007875), so 0.007875.
        float textScale = Math.min(0.00859375f, (plateWidth * 0.9f / 16f) / Math.max(1, textWidth));
        // The plate hugs the text with a 0.025 margin but never exceeds half the plate width. In
        // the example above, min(0.21875, 0.221875) gives 0.21875.
        float halfWidth = Math.min(plateWidth / 2f / 16f, textWidth * textScale / 2f + 0.025f);
        // Limiting the half height to y keeps the plate's bottom edge from going below the base.
        // With y 0.5, the plate spans 0 to 1 sixteenth.
        float halfHeight = Math.min(y, 0.8f) / 16f;
        VertexConsumer solid = buffers.getBuffer(RenderType.entityTranslucent(WHITE));
        // The box sits 0.00625 out with the same half depth, so its back face lies exactly on the
        // base's front face.
        box(solid, poseStack.last(), 0.5f, y / 16f, (z / 16f) + 0.00625f,
                halfWidth, halfHeight, 0.00625f, light, 205, 160, 70, 255);
        // Far away, the plate is still drawn and only the text is skipped.
        if (!readable) return;
        poseStack.pushPose();
        // 0.013125 puts the text just past the plate's front face at 0.0125, so the two do not
        // overlap.
        poseStack.translate(0.5f, y / 16f, (z / 16f) + 0.013125f);
        // The Y scale is negative because font coordinates grow downward.
        poseStack.scale(textScale, -textScale, textScale);
        font.drawInBatch(name, -textWidth / 2f, -4, 0x3A2810, false,
                poseStack.last().pose(), buffers, net.minecraft.client.gui.Font.DisplayMode.POLYGON_OFFSET,
                0, light);
        poseStack.popPose();
    }

    /** Draws the base of a large display and, if asked, the empty glass shell. */
    static void renderShell(net.minecraft.world.level.block.state.BlockState blockState,
            GlobeKind kind, PoseStack poseStack, MultiBufferSource buffers, int light,
            BlockRenderDispatcher blocks, boolean inWorld) {
        int quarter = blockState.hasProperty(GlobeBlock.FACING)
                ? GlobeBlock.quarterTurns(blockState.getValue(GlobeBlock.FACING)) : 0;
        int size = blockState.hasProperty(GlobeBlock.DISPLAY)
                ? blockState.getValue(GlobeBlock.DISPLAY).scale : 1;
        poseStack.pushPose();
        poseStack.translate(0.5f, 0, 0.5f);
        poseStack.scale(size, size, size);
        poseStack.mulPose(Axis.YP.rotationDegrees(-90 * quarter));
        poseStack.translate(-0.5f, 0, -0.5f);
        if (size > 1)
            blocks.renderSingleBlock(blockState.setValue(GlobeBlock.DISPLAY, DisplaySize.SMALL)
                            .setValue(GlobeBlock.FACING, Direction.EAST).setValue(GlobeBlock.SPINNING, false),
                    poseStack, buffers, light, OverlayTexture.NO_OVERLAY,
                    net.neoforged.neoforge.client.model.data.ModelData.EMPTY, null);
        if (inWorld) {
            Vec3 eye = new Vec3(0, 1, 0);
            switch (kind) {
                case SHIP_BOTTLE -> renderBottle(poseStack, buffers, false, light, eye);
                case NETHER_JAR -> renderJar(poseStack, buffers, false, light, eye);
                case TERRARIUM, AQUARIUM -> { } // frame-only: no glass shell
                default -> renderBall(poseStack, buffers, false, light, eye, 255, 255, 255, 0f);
            }
        }
        poseStack.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(GlobeBlockEntity globe) {
        net.minecraft.world.level.block.state.BlockState state = globe.getBlockState();
        int size = state.hasProperty(GlobeBlock.DISPLAY)
                ? state.getValue(GlobeBlock.DISPLAY).scale : 1;
        // For example, size 3 widens the box by 2 on each horizontal side and raises its top by 2,
        // giving x −2 to 3 and y 0 to 3 around the block.
        return new AABB(globe.getBlockPos()).inflate(size - 1, 0, size - 1).expandTowards(0, size - 1, 0);
    }

    public static void renderGlobe(GlobeKind kind, @org.jetbrains.annotations.Nullable GlobeSnapshot snapshot, PoseStack poseStack,
            MultiBufferSource buffers, int light, float anim, BlockRenderDispatcher blocks, @org.jetbrains.annotations.Nullable Vec3 eye,
            @org.jetbrains.annotations.Nullable ClientGlobeState state, long seed, @org.jetbrains.annotations.Nullable ClientLevel level, BlockPos at, float shake, Look look) {
        // The raw light is kept for the glass and particles, while the capped light dims only the
        // miniature.
        int domeLight = light;
        light = insideLight(kind, look.phase(), light);
        boolean inWorld = eye != null;
        eye = eye != null ? eye : ITEM_EYE;
        // anim is ticks plus partial tick, so its fractional part recovers the partial tick.
        float partialTick = anim - (float) Math.floor(anim);
        MiniatureLayout layout = MiniatureLayout.of(kind, snapshot);
        // Outside the world there is no camera distance, so full detail, mobs and all 70 weather
        // particles are used.
        boolean detailed = true;
        boolean showMobs = true;
        int weather = FLAKES.length;
        if (inWorld && level != null && at != null) {
            Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
            // The distance is divided by display size, so a size-3 globe 30 blocks away counts as
            // 10 for every threshold below.
            double display = level.getBlockState(at).hasProperty(GlobeBlock.DISPLAY)
                    ? level.getBlockState(at).getValue(GlobeBlock.DISPLAY).scale : 1;
            double distance = Math.sqrt(camera.distanceToSqr(
                    at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5)) / display;
            detailed = distance < 40;
            // Mob visibility range scales with the layout's cell-to-scale ratio, times 250.
            double mobHeight = layout.cell() / layout.scale();
            showMobs = distance < mobHeight * 250;
            // Up to 12 blocks: all 70. From 12 to 24: 35. Beyond 24: none. The other particle
            // kinds scale their own counts from this number.
            if (distance > 24) weather = 0;
            else if (distance > 12) weather /= 2;
        }
        // Each case follows the same order: miniature under its own pose, then particles, then the
        // glass shell last.
        switch (kind) {
            case SNOW_GLOBE -> {
                pushMiniature(poseStack, layout);
                renderContents(snapshot, state, level, at, partialTick, poseStack, buffers, light, blocks, detailed, showMobs);
                poseStack.popPose();
                if (detailed && weather > 0) renderSnow(poseStack, buffers, domeLight, anim / 20f, shake, look.season(), weather);
                renderBall(poseStack, buffers, inWorld, domeLight, eye, 255, 255, 255, 0);
            }
            case SHIP_BOTTLE -> {
                pushMiniature(poseStack, layout);
                renderContents(snapshot, state, level, at, partialTick, poseStack, buffers, light, blocks, detailed, showMobs);
                poseStack.popPose();
                renderBottle(poseStack, buffers, inWorld, domeLight, eye);
            }
            case DESERT_GLOBE -> {
                pushMiniature(poseStack, layout);
                renderContents(snapshot, state, level, at, partialTick, poseStack, buffers, light, blocks, detailed, showMobs);
                poseStack.popPose();
                if (detailed && weather > 0) renderSand(poseStack, buffers, domeLight, anim / 20f, shake, weather);
                renderBall(poseStack, buffers, inWorld, domeLight, eye, 255, 236, 205, 0.02f);
            }
            case STAR_GLOBE -> {
                pushMiniature(poseStack, layout);
                renderContents(snapshot, state, level, at, partialTick, poseStack, buffers, light, blocks, detailed, showMobs);
                poseStack.popPose();
                if (detailed && weather > 0) renderStars(poseStack, buffers, anim, seed, shake, weather);
                renderBall(poseStack, buffers, inWorld, domeLight, eye, 200, 212, 255, 0.04f);
            }
            case STORM_GLOBE -> {
                pushMiniature(poseStack, layout);
                renderContents(snapshot, state, level, at, partialTick, poseStack, buffers, light, blocks, detailed, showMobs);
                poseStack.popPose();
                float flash = renderStorm(poseStack, buffers, domeLight, anim, seed, state, level, at, shake,
                        detailed && weather > 0);
                // The flash brightens the tint. Flash 0 gives (150, 160, 180) with no extra alpha,
                // and flash 1 gives white with 0.35 extra.
                int shade = (int) (150 + 105 * flash);
                renderBall(poseStack, buffers, inWorld, domeLight, eye, shade, shade + (int) (10 * (1 - flash)),
                        shade + (int) (30 * (1 - flash)), flash * 0.35f);
            }
            case NETHER_JAR -> {
                pushMiniature(poseStack, layout);
                renderContents(snapshot, state, level, at, partialTick, poseStack, buffers, light, blocks, detailed, showMobs);
                poseStack.popPose();
                if (detailed && weather > 0) renderEmbers(poseStack, buffers, anim / 20f, shake, weather);
                renderJar(poseStack, buffers, inWorld, domeLight, eye);
            }
            // Terrarium, aquarium and any other kind draw no shell. Bubbles appear only for the
            // aquarium.
            default -> {
                // No glass shell for these kinds.
                pushMiniature(poseStack, layout);
                renderContents(snapshot, state, level, at, partialTick, poseStack, buffers, light, blocks, detailed, showMobs);
                poseStack.popPose();
                if (kind == GlobeKind.AQUARIUM && detailed && weather > 0)
                    renderBubbles(poseStack, buffers, domeLight, anim / 20f, shake, weather);
            }
        }
    }

    /**
     * Snapshot coordinates are scaled by the cell size so that layout.pivot lands on
     * layout.center. The caller must pop this pose.
     */
    private static void pushMiniature(PoseStack poseStack, MiniatureLayout layout) {
        poseStack.pushPose();
        poseStack.translate(layout.center().x, layout.center().y, layout.center().z);
        poseStack.scale(layout.cell(), layout.cell(), layout.cell());
        poseStack.translate(-layout.pivot().x, -layout.pivot().y, -layout.pivot().z);
    }

    private static void renderContents(@org.jetbrains.annotations.Nullable GlobeSnapshot snapshot, @org.jetbrains.annotations.Nullable ClientGlobeState state,
            @org.jetbrains.annotations.Nullable ClientLevel level, BlockPos at, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int light, BlockRenderDispatcher blocks, boolean detailed, boolean showMobs) {
        if (snapshot != null && level != null) {
            // The mesh comes from the snapshot's MiniatureCache and is drawn with the current pose
            // matrix directly, outside the buffer source. Block entities in the snapshot are drawn
            // afterwards through the buffers.
            MiniatureCache cache = MiniatureCache.of(snapshot, level);
            cache.mesh(snapshot, light, level, at, blocks).draw(poseStack.last().pose());
            cache.blockEntities.renderDynamic(poseStack, buffers, light, partialTick);
        }
        if (state != null && level != null && detailed && showMobs) {
            // Dividing by snapshot.scale() on top of the cell scale sets the frame mob positions
            // are drawn in. Without a snapshot the factor is 1.
            float inverseScale = snapshot != null ? 1f / snapshot.scale() : 1f;
            poseStack.pushPose();
            poseStack.scale(inverseScale, inverseScale, inverseScale);
            state.mobs.render(poseStack, buffers, light, partialTick, level);
            poseStack.popPose();
        }
    }

    /**
     * Four autumn colours, picked by i/2 because only even-indexed flakes are drawn in autumn.
     */
    private static final int[][] LEAF_COLOURS = {
            {230, 120, 30}, {200, 50, 30}, {235, 180, 40}, {150, 90, 40}};

    /**
     * Spring gives pink petals, summer swaps to fireflies, autumn gives leaves, and any other value
     * gives white snow.
     */
    private static void renderSnow(PoseStack poseStack, MultiBufferSource buffers, int light, float time, float shake, int season, int weather) {
        if (weather <= 0) return;
        // Summer returns here, so season, distance and weather count do not change the fixed 24
        // fireflies beyond the check above.
        if (season == GlobeSavedData.SUMMER) {
            renderFireflies(poseStack, buffers, time, shake);
            return;
        }
        VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucent(WHITE));
        PoseStack.Pose pose = poseStack.last();
        boolean autumn = season == GlobeSavedData.AUTUMN;
        boolean spring = season == GlobeSavedData.SPRING;
        // Half-sizes in blocks: 0.1, 0.08 or 0.06 sixteenths for leaves, petals or snow.
        float size = (autumn ? 0.1f : spring ? 0.08f : 0.06f) / 16f;
        float fallScale = autumn ? 0.6f : spring ? 0.75f : 1f;
        float sway = autumn ? 2.2f : spring ? 1.6f : 1f;
        int count = Math.min(weather, FLAKES.length);
        for (int i = 0; i < count; i++) {
            float[] f = FLAKES[i];
            // Leaves and petals draw only even rows, which halves the count: 70 become 35.
            if ((autumn || spring) && (i % 2) == 1) continue;
            int r = 255, g = 255, b = 255;
            if (spring) {
                r = 255;
                g = 180 + (int) (f[4] * 8);
                b = 200 + (int) (f[2] * 30);
            } else if (autumn) {
                int[] c = LEAF_COLOURS[(i / 2) % LEAF_COLOURS.length];
                r = c[0];
                g = c[1];
                b = c[2];
            }
            // A looping fall phase in [0,1), set by each flake's speed and start phase. Leaves and
            // petals fall slower.
            float fall = (time * f[3] * 0.18f * fallScale + f[2]) % 1f;
            // The flake drops from 0.85 to −0.45 in ball-radius units, then wraps to the top.
            float y = 0.85f - fall * 1.3f;
            // The horizontal spread shrinks toward the top and bottom, following the sphere's
            // width at that height with a 0.8 margin, so flakes stay inside the glass.
            float ring = (float) Math.sqrt(Math.max(0, 1 - y * y)) * 0.8f;
            float offset = (float) Math.sin(time * 1.3f + f[4]) * 0.06f * sway;
            // While shaken, height and spread blend toward a fixed, time-independent scatter over
            // the whole ball, fully at shake 1 and not at all at shake 0.
            y += shake * (0.75f - f[2] * 1.3f - y);
            ring += shake * (0.85f * (float) Math.sqrt(Math.max(0, 1 - y * y)) - ring);
            // The disc position swirls around the vertical axis. At shake 0 the twist is 0 and the
            // flakes keep their seeded positions.
            double twist = shake * time * 7;
            float fx = (float) (f[0] * Math.cos(twist) - f[1] * Math.sin(twist));
            float fz = (float) (f[0] * Math.sin(twist) + f[1] * Math.cos(twist));
            float x = 0.5f + (fx * ring + offset) * BALL_RADIUS;
            float py = BALL_CENTER_Y + y * BALL_RADIUS;
            float z = 0.5f + fz * ring * BALL_RADIUS;
            if (autumn || spring) {
                // Leaves and petals are flattened to 0.3 of their height.
                crossQuad(out, pose, x, py, z, size, size * 0.3f, size, light, r, g, b, 255);
            } else {
                crossQuad(out, pose, x, py, z, size, size, size, light, r, g, b, 255);
            }
        }
    }

    private static void renderFireflies(PoseStack poseStack, MultiBufferSource buffers, float time, float shake) {
        VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucent(WHITE));
        PoseStack.Pose pose = poseStack.last();
        float size = 0.0028125f;
        int count = 24;
        // Uses the first 24 FLAKES rows, whatever the weather count.
        for (int i = 0; i < count; i++) {
            float[] f = FLAKES[i];
            float speed = 0.15f + f[3] * 0.1f;
            // Shaking speeds the wander by up to 7×, and the 0.3 term lifts the swarm.
            float t = time * speed * (1f + shake * 6f) + f[4];
            float fx = f[0] * 0.6f + (float) Math.sin(t * 1.7f) * 0.15f;
            float fz = f[1] * 0.6f + (float) Math.cos(t * 1.3f) * 0.15f;
            float fy = -0.15f + f[2] * 0.45f + (float) Math.sin(t * 2.1f) * 0.06f + shake * 0.3f;
            float glow = (float) Math.sin(time * (1.5f + f[3]) + f[4] * 3f);
            // Below a glow of 0.2 the firefly is skipped, so each blinks off for part of its
            // cycle. Full brightness makes it glow whatever the light cap.
            if (glow < 0.2f) continue;
            float alpha = 255 * glow;
            box(out, pose, 0.5f + fx * BALL_RADIUS, BALL_CENTER_Y + fy * BALL_RADIUS,
                    0.5f + fz * BALL_RADIUS, size, size, size, LightTexture.FULL_BRIGHT, 220, 255, 110, (int) alpha, true);
        }
    }

    private static void renderSand(PoseStack poseStack, MultiBufferSource buffers, int light, float time, float shake, int weather) {
        if (weather <= 0) return;
        VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucent(WHITE));
        PoseStack.Pose pose = poseStack.last();
        float size = 0.0028125f;
        int count = Math.min(weather, DROPS.length);
        for (int i = 0; i < count; i++) {
            float[] f = DROPS[i];
            // Grains drift along X across [−0.95, 0.95] and wrap. Shaking raises the speed factor
            // from 0.22 up to 1.72.
            float u = (time * f[3] * (0.22f + shake * 1.5f) + f[2]) % 1f;
            float x = -0.95f + u * 1.9f;
            float y = -0.45f + (f[1] + 1) * 0.12f + (float) Math.sin(time * 2f + f[4]) * 0.04f;
            // Shaking lifts each grain by up to (f[1] + 1) × 0.55, spreading the low band upward.
            y += shake * ((f[1] + 1) * 0.55f);
            float z = f[0] * 0.7f;
            // Grains outside radius √0.8 ≈ 0.894 are skipped. For example, x 0.9 and y −0.3 give
            // 0.9 > 0.8.
            if (x * x + y * y + z * z > 0.8f) continue;
            crossQuad(out, pose, 0.5f + x * BALL_RADIUS, BALL_CENTER_Y + y * BALL_RADIUS, 0.5f + z * BALL_RADIUS,
                    size, size, size, light, 222, 196, 140, 230);
        }
    }

    private static void renderStars(PoseStack poseStack, MultiBufferSource buffers, float anim, long seed, float shake, int weather) {
        if (weather <= 0) return;
        VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucent(WHITE));
        PoseStack.Pose pose = poseStack.last();
        float time = anim / 20f;
        float size = 0.0021875f;
        // Scaled like the weather: 35 gives 46 × 35 / 70 = 23 stars.
        int count = Math.min(STARS.length, weather * STARS.length / FLAKES.length);
        for (int i = 0; i < count; i++) {
            float[] s = STARS[i];
            double a = Math.atan2(s[1], s[0]);
            // Stars sit in the upper dome, from 0.3 to 0.92 of the radius in height.
            float y = 0.3f + s[2] * 0.62f;
            float ring = (float) Math.sqrt(Math.max(0, 1 - y * y)) * 0.9f;
            // Brightness swings between 0.1 and 1.0, at each star's own rate and phase.
            float twinkle = 0.55f + 0.45f * (float) Math.sin(time * (2f + s[3] * 3f) + s[4] * 5f);
            crossQuad(out, pose, 0.5f + (float) Math.cos(a) * ring * BALL_RADIUS,
                    BALL_CENTER_Y + y * 0.9f * BALL_RADIUS, 0.5f + (float) Math.sin(a) * ring * BALL_RADIUS,
                    size, size, size, LightTexture.FULL_BRIGHT, 235, 240, 255, (int) (255 * twinkle));
        }
        // Shooting stars work in 60-tick windows. Each window's hash fixes whether a star appears
        // and where.
        long slot = (long) Math.floor(anim / 60);
        // A wavy glowing band across the sky.
        for (int k = 0; k < 26; k++) {
            float along = k / 25f;
            float x = -0.7f + along * 1.4f;
            float z = -0.35f + (float) Math.sin(along * 4 + time * 0.4f) * 0.2f;
            float y = 0.45f + (float) Math.sin(along * 7 + time * 0.9f) * 0.05f;
            if (x * x + y * y + z * z > 0.8f) continue;
            // Alpha varies between 20 and 120 along the band. Green-blue rises with k.
            int alpha = (int) (70 + 50 * Math.sin(along * 9 + time * 1.3f));
            box(out, pose, 0.5f + x * BALL_RADIUS, BALL_CENTER_Y + y * BALL_RADIUS, 0.5f + z * BALL_RADIUS,
                    0.001875f, 0.034375f, 0.001875f, LightTexture.FULL_BRIGHT, 80, 255, 160 + k * 3, alpha, true);
        }
        // Shooting stars; shaking the globe sends several at once.
        int slots = shake > 0f ? 4 : 1;
        for (int i = 0; i < slots; i++) {
            // Adding the block-position seed makes neighbouring globes show different shooting
            // stars.
            long hash = mix(slot * 7 + i + seed);
            // Without a shake, only windows whose hash is divisible by 3 show a star.
            if (shake <= 0f && Math.floorMod(hash, 3) != 0) continue;
            // Unshaken, a star is visible in the first 21 ticks of its window (0.35 × 60). Shaken,
            // the clock runs 3× faster and each of the four stars starts 0.2 later: star 0 shows
            // in ticks 0–7, star 1 in ticks 4–11.
            float age = ((anim % 60f) / 60f) * (shake > 0f ? 3f : 1f) - i * 0.2f;
            if (age < 0 || age > 0.35f) continue;
            // Seeding from the hash keeps the star's start point the same for every frame of its
            // flight.
            java.util.Random random = new java.util.Random(hash);
            float sx = -0.6f + random.nextFloat() * 0.4f;
            float sy = 0.5f + random.nextFloat() * 0.25f;
            float sz = (random.nextFloat() - 0.5f) * 0.8f;
            for (int trail = 0; trail < 6; trail++) {
                // The head moves from 0 to 1 across its life. Each of the 6 trail boxes lags by
                // 0.04 and fades by 40 alpha, and lagging boxes wait until they would be past the
                // start.
                float along = age / 0.35f - trail * 0.04f;
                if (along < 0) continue;
                float x = sx + along * 1.1f;
                float y = sy - along * 0.35f;
                box(out, pose, 0.5f + x * BALL_RADIUS, BALL_CENTER_Y + y * BALL_RADIUS, 0.5f + sz * BALL_RADIUS,
                        size, size, size, LightTexture.FULL_BRIGHT, 255, 250, 220, 255 - trail * 40, true);
            }
        }
    }

    private static void renderBubbles(PoseStack poseStack, MultiBufferSource buffers, int light, float time, float shake, int weather) {
        if (weather <= 0) return;
        VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucent(WHITE));
        PoseStack.Pose pose = poseStack.last();
        float top = 9f / 16f;
        // Scaled like the weather: 35 gives 15 of 30 bubbles.
        int count = Math.min(BUBBLES.length, weather * BUBBLES.length / FLAKES.length);
        for (int i = 0; i < count; i++) {
            float[] b = BUBBLES[i];
            // A looping rise in [0,1). Shaking lifts the speed factor from 0.25 up to 1.45.
            float rise = (time * b[3] * (0.25f + shake * 1.2f) + b[2]) % 1f;
            // Size grows with the start phase b[2], so late-starting bubbles are larger.
            float size = (0.035f + b[2] * 0.03f) / 16f;
            float x = 0.5f + b[0] * CASE_WIDTH * 0.42f + (float) Math.sin(time * 3f + b[4]) * 0.004f;
            float z = 0.5f + b[1] * CASE_WIDTH * 0.42f;
            // Bubbles rise from 1.1 sixteenths above the floor through 9 sixteenths, then wrap to
            // the bottom.
            crossQuad(out, pose, x, 0.06875f + rise * top, z, size, size, size, light, 225, 245, 255, 150);
        }
    }

    private static void renderEmbers(PoseStack poseStack, MultiBufferSource buffers, float time, float shake, int weather) {
        if (weather <= 0) return;
        VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucent(WHITE));
        PoseStack.Pose pose = poseStack.last();
        float size = 0.0021875f;
        float bottom = JAR_FLOOR;
        float height = 11f / 16f;
        // Scaled like the weather: 35 gives 20 of 40 embers.
        int count = Math.min(EMBERS.length, weather * EMBERS.length / FLAKES.length);
        for (int i = 0; i < count; i++) {
            float[] e = EMBERS[i];
            float rise = (time * e[3] * (0.12f + shake * 0.8f) + e[2]) % 1f;
            float swirl = shake * time * 5f + e[4];
            // Disc radius × 0.275 × 0.85 keeps embers within about 0.234 blocks of the axis,
            // inside the jar wall at 4.75/16 ≈ 0.297.
            float radius = (float) Math.hypot(e[0], e[1]) * (0.55f / 2f) * 0.85f;
            double a = Math.atan2(e[1], e[0]) + swirl * 0.3;
            float x = 0.5f + (float) Math.cos(a) * radius + (float) Math.sin(time * 2f + e[4]) * 0.005f;
            float z = 0.5f + (float) Math.sin(a) * radius;
            // Embers fade as they rise and are fully transparent at the top. They stay full-bright
            // whatever the light.
            float alpha = 255 * (1f - rise);
            crossQuad(out, pose, x, bottom + rise * height, z, size, size, size, LightTexture.FULL_BRIGHT,
                    255, 120 + (int) (e[2] * 90), 40, (int) alpha);
        }
    }

    /**
     * Blinn-style half vector for the highlight. The jar is lit full-bright, ignoring the light
     * passed in, and tinted (255, 214, 185) with 0.1 extra alpha.
     */
    private static void renderJar(PoseStack poseStack, MultiBufferSource buffers, boolean inWorld, int light, Vec3 eye) {
        net.minecraft.client.renderer.texture.TextureAtlasSprite sprite =
                Minecraft.getInstance().getTextureAtlas(net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS)
                        .apply(GLASS);
        float u = sprite.getU(0.5f), v = sprite.getV(0.5f);
        Vec3 halfway = eye.add(LIGHT).normalize();
        double ex = eye.x, ey = eye.y, ez = eye.z, lx = halfway.x, ly = halfway.y, lz = halfway.z;
        // GlassRenderer.draw supplies the consumer and pose to the lambda, so the
        // effectively-final copies of the eye and half vector are captured here.
        GlassRenderer.draw(poseStack.last(), buffers, inWorld, (out, pose) -> {
            for (GlassQuad q : JAR_QUADS)
                drawGlassQuad(out, pose, q, ex, ey, ez, lx, ly, lz, LightTexture.FULL_BRIGHT, u, v, 255, 214, 185, 0.1f);
        });
    }

    /**
     * Returns {x, y, z, nx, ny, nz}. The normal is perpendicular to the profile step. The floor
     * (dr 4.75, dy 0) faces straight down, the wall faces outward, and the lip (dy 0.5, dr −0.5)
     * faces up and out at 45°.
     */
    private static float[] jarPoint(float y0, float r0, float y1, float r1, int segment, boolean top) {
        double a = Math.PI * 2 * segment / 24.0;
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
        float y = top ? y1 : y0, r = top ? r1 : r0;
        float dy = y1 - y0, dr = r1 - r0, length = (float) Math.sqrt(dy * dy + dr * dr);
        float ny = -dr / length, nh = dy / length;
        return new float[]{0.5f + r * cos / 16f, y / 16f, 0.5f + r * sin / 16f, nh * cos, ny, nh * sin};
    }

    /**
     * Returns a flash strength in [0,1] for tinting the ball. Clouds and rain are drawn only when
     * detailed, but bolts and thunder do not depend on it.
     */
    private static float renderStorm(PoseStack poseStack, MultiBufferSource buffers, int light, float anim,
            long seed, @org.jetbrains.annotations.Nullable ClientGlobeState state, @org.jetbrains.annotations.Nullable ClientLevel level, BlockPos at, float shake,
            boolean detailed) {
        VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucent(WHITE));
        PoseStack.Pose pose = poseStack.last();
        float time = anim / 20f;
        if (detailed) {
            double drift = time * 0.05;
            for (float[] c : CLOUDS) {
                float y = 0.5f + c[2] * 0.14f;
                float size = (0.5f + c[3] * 0.4f) / 16f;
                // The cloud's half-size converted to unit-sphere units.
                float radius = size / BALL_RADIUS;
                double a = Math.atan2(c[1], c[0]) + drift;
                // Keep the whole cloud cube inside the unit sphere.
                double top = y + radius * 0.6f;
                // The horizontal room at the cloud's top height, minus about √2 × radius for the
                // cube's corner and a 0.03 margin. Clouds that would poke out are pulled toward
                // the axis.
                double room = Math.sqrt(Math.max(0, 1 - top * top)) - radius * 1.42 - 0.03;
                double d = Math.min(Math.hypot(c[0], c[1]) * 0.5, Math.max(0, room));
                box(out, pose, 0.5f + (float) (Math.cos(a) * d) * BALL_RADIUS, BALL_CENTER_Y + y * BALL_RADIUS,
                        0.5f + (float) (Math.sin(a) * d) * BALL_RADIUS,
                        size, size * 0.6f, size, light, 90, 95, 105, 115);
            }
            for (float[] d : DROPS) {
                // Rain loops quickly (1.4 × speed), falling from 0.58 to −0.27 of the radius.
                float fall = (time * d[3] * 1.4f + d[2]) % 1f;
                float y = 0.58f - fall * 0.85f;
                float ring = (float) Math.sqrt(Math.max(0, 1 - y * y)) * 0.85f;
                crossQuad(out, pose, 0.5f + d[0] * ring * BALL_RADIUS, BALL_CENTER_Y + y * BALL_RADIUS,
                        0.5f + d[1] * ring * BALL_RADIUS, 0.0021875f, 0.075f * 0.25f, 0.0021875f, light, 175, 195, 225, 170);
            }
        }
        // A strong shake forces lightning: since bump only decays, it flashes while above 0.85 and
        // again between 0.68 and 0.75. Natural strikes are suppressed meanwhile, and the fixed
        // hash keeps the forced bolt's shape the same for each globe.
        if (shake > 0.6f) {
            boolean instant = shake > 0.85f || shake > 0.68f && shake < 0.75f;
            if (instant) renderBolt(out, pose, mix(seed * 7 + 1));
            return instant ? 1f : 0f;
        }
        long now = (long) Math.floor(anim);
        long start = strikeStart(now, seed);
        if (start == Long.MIN_VALUE) return 0;
        // Recomputes the slot hash the same way strikeStart does, so the drawn bolt matches the
        // strike found there.
        long slot = Math.floorDiv(now, 50);
        long hash = mix(slot * 31 + seed);
        long age = now - start;
        // A strike lasts 6 ticks (ages 0–5) after its start.
        if (age < 0 || age > 5) return 0;
        // Thunder plays once per strike. Frames repeat within a tick, and lastThunder stops them
        // from replaying it.
        if (age == 0 && state != null && level != null && state.lastThunder != start) {
            state.lastThunder = start;
            GlobeBlock.tinyThunder(level, at);
        }
        // The bolt flickers on ticks 0, 1 and 3. The returned flash is 1, 0.83 or 0.5.
        boolean lit = age == 0 || age == 1 || age == 3;
        if (lit) renderBolt(out, pose, hash);
        return lit ? 1f - age / 6f : 0f;
    }

    /** The tick a real strike begins in this slot, or MIN_VALUE if none. */
    static long strikeStart(long now, long seed) {
        long slot = Math.floorDiv(now, 50);
        long hash = mix(slot * 31 + seed);
        int rarity = com.solvonex.worldsinglass.WorldsInGlassConfig.lightningRarity();
        if (rarity == 0 || Math.floorMod(hash, rarity) != 0) return Long.MIN_VALUE;
        return slot * 50 + Math.floorMod(hash >> 8, 40);
    }

    /**
     * Six jagged legs descend 0.14 each, from height 0.6 to −0.24, each moving sideways by up to
     * ±0.125. Nine boxes per leg, including both ends, join the legs without gaps.
     */
    private static void renderBolt(VertexConsumer out, PoseStack.Pose pose, long hash) {
        java.util.Random random = new java.util.Random(hash);
        float x = (random.nextFloat() - 0.5f) * 0.7f, z = (random.nextFloat() - 0.5f) * 0.7f, y = 0.6f;
        float size = 0.006f;
        for (int leg = 0; leg < 6; leg++) {
            float nx = x + (random.nextFloat() - 0.5f) * 0.25f;
            float nz = z + (random.nextFloat() - 0.5f) * 0.25f;
            float ny = y - 0.14f;
            for (int step = 0; step <= 8; step++) {
                float t = step / 8f;
                box(out, pose, 0.5f + (x + (nx - x) * t) * BALL_RADIUS,
                        BALL_CENTER_Y + (y + (ny - y) * t) * BALL_RADIUS,
                        0.5f + (z + (nz - z) * t) * BALL_RADIUS, size, size, size,
                        LightTexture.FULL_BRIGHT, 225, 235, 255, 255, true);
            }
            x = nx;
            z = nz;
            y = ny;
        }
    }

    /**
     * A 64-bit avalanche mix: xor-shift by 33 and multiply, twice, then a final xor-shift.
     * Neighbouring inputs such as consecutive slots give unrelated outputs.
     */
    private static long mix(long v) {
        v = (v ^ (v >>> 33)) * 0xff51afd7ed558ccdL;
        v = (v ^ (v >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return v ^ (v >>> 33);
    }

    /** A glass vertex; ball vertices keep their index for the per-frame alpha cache. */
    private record GlassVertex(float x, float y, float z, float nx, float ny, float nz, int index) {
    }

    /** Four glass vertices wound to face outward. */
    private record GlassQuad(GlassVertex v0, GlassVertex v1, GlassVertex v2, GlassVertex v3) {
    }

    /**
     * Ring 0 is the top pole (theta 0, ny 1) and ring 14 the bottom. Each pole ring holds 28
     * coincident vertices. The index lat × 28 + lon doubles as the slot in BALL_ALPHAS.
     */
    private static GlassVertex[] buildBallVertices() {
        GlassVertex[] out = new GlassVertex[(BALL_LATITUDES + 1) * BALL_LONGITUDES];
        for (int lat = 0; lat <= BALL_LATITUDES; lat++) {
            double theta = Math.PI * lat / BALL_LATITUDES;
            float sinT = (float) Math.sin(theta);
            float cosT = (float) Math.cos(theta);
            for (int lon = 0; lon < BALL_LONGITUDES; lon++) {
                double phi = Math.PI * 2 * lon / BALL_LONGITUDES;
                float nx = (float) (sinT * Math.cos(phi));
                float ny = cosT;
                float nz = (float) (sinT * Math.sin(phi));
                int idx = lat * BALL_LONGITUDES + lon;
                out[idx] = new GlassVertex(
                        0.5f + nx * BALL_RADIUS, BALL_CENTER_Y + ny * BALL_RADIUS, 0.5f + nz * BALL_RADIUS,
                        nx, ny, nz, idx);
            }
        }
        return out;
    }

    /**
     * Static fields initialise in the order written, so BALL_VERTICES must stay above BALL_QUADS,
     * which reads it while building.
     */
    private static final GlassVertex[] BALL_VERTICES = buildBallVertices();
    /**
     * Scratch array that renderBall refills and reads within each draw, shared by all globes.
     */
    private static final int[] BALL_ALPHAS = new int[BALL_VERTICES.length];

    private static java.util.List<GlassQuad> buildBallQuads() {
        java.util.List<GlassQuad> out = new java.util.ArrayList<>(BALL_LATITUDES * BALL_LONGITUDES);
        for (int lat = 0; lat < BALL_LATITUDES; lat++) {
            for (int lon = 0; lon < BALL_LONGITUDES; lon++) {
                // Wraps the last column back to 0 to close the seam.
                int lon1 = (lon + 1) % BALL_LONGITUDES;
                GlassVertex a = BALL_VERTICES[lat * BALL_LONGITUDES + lon];
                GlassVertex b = BALL_VERTICES[(lat + 1) * BALL_LONGITUDES + lon];
                GlassVertex c = BALL_VERTICES[(lat + 1) * BALL_LONGITUDES + lon1];
                GlassVertex d = BALL_VERTICES[lat * BALL_LONGITUDES + lon1];
                // Wind the quad so it faces outward: cross((b-a),(c-a))
                // must align with the averaged outward normal.
                float e1x = b.x - a.x, e1y = b.y - a.y, e1z = b.z - a.z;
                float e2x = c.x - a.x, e2y = c.y - a.y, e2z = c.z - a.z;
                if (e1x * e1x + e1y * e1y + e1z * e1z < 1.0e-12f) {
                    // Degenerate edge at a pole: use the edges toward c and d instead.
                    e1x = d.x - a.x; e1y = d.y - a.y; e1z = d.z - a.z;
                    float tx = e1x, ty = e1y, tz = e1z;
                    e1x = e2x; e1y = e2y; e1z = e2z;
                    e2x = tx; e2y = ty; e2z = tz;
                }
                float nx = e1y * e2z - e1z * e2y;
                float ny = e1z * e2x - e1x * e2z;
                float nz = e1x * e2y - e1y * e2x;
                float onx = a.nx + b.nx + c.nx + d.nx;
                float ony = a.ny + b.ny + c.ny + d.ny;
                float onz = a.nz + b.nz + c.nz + d.nz;
                // Keeps a, b, c, d or flips to a, d, c, b, whichever makes the face normal agree
                // with the summed vertex normals.
                if (nx * onx + ny * ony + nz * onz >= 0f) {
                    out.add(new GlassQuad(a, b, c, d));
                } else {
                    out.add(new GlassQuad(a, d, c, b));
                }
            }
        }
        // An immutable list, shared by every draw.
        return java.util.List.copyOf(out);
    }

    /**
     * Each input is {x, y, z, nx, ny, nz}. Index −1 marks vertices that do not use the ball's
     * alpha cache.
     */
    private static GlassQuad buildGlassQuad(float[] a, float[] b, float[] c, float[] d) {
        // Wind the quad so its face points outward, along the averaged vertex normal.
        float e1x = b[0] - a[0], e1y = b[1] - a[1], e1z = b[2] - a[2];
        float e2x = c[0] - a[0], e2y = c[1] - a[1], e2z = c[2] - a[2];
        if (e1x * e1x + e1y * e1y + e1z * e1z < 1.0e-12f) {
            // Apex point: e1 (b-a) is degenerate; use the edges toward c and d instead.
            e1x = d[0] - a[0]; e1y = d[1] - a[1]; e1z = d[2] - a[2];
            float tx = e1x, ty = e1y, tz = e1z;
            e1x = e2x; e1y = e2y; e1z = e2z;
            e2x = tx; e2y = ty; e2z = tz;
        }
        float nx = e1y * e2z - e1z * e2y;
        float ny = e1z * e2x - e1x * e2z;
        float nz = e1x * e2y - e1y * e2x;
        float onx = a[3] + b[3] + c[3] + d[3];
        float ony = a[4] + b[4] + c[4] + d[4];
        float onz = a[5] + b[5] + c[5] + d[5];
        // Reversing keeps a first and only swaps b and d, which flips the winding.
        float[][] ordered = nx * onx + ny * ony + nz * onz >= 0f
                ? new float[][]{a, b, c, d}
                : new float[][]{a, d, c, b};
        return new GlassQuad(
                new GlassVertex(ordered[0][0], ordered[0][1], ordered[0][2], ordered[0][3], ordered[0][4], ordered[0][5], -1),
                new GlassVertex(ordered[1][0], ordered[1][1], ordered[1][2], ordered[1][3], ordered[1][4], ordered[1][5], -1),
                new GlassVertex(ordered[2][0], ordered[2][1], ordered[2][2], ordered[2][3], ordered[2][4], ordered[2][5], -1),
                new GlassVertex(ordered[3][0], ordered[3][1], ordered[3][2], ordered[3][3], ordered[3][4], ordered[3][5], -1));
    }

    private static java.util.List<GlassQuad> buildBottleQuads() {
        java.util.List<GlassQuad> out = new java.util.ArrayList<>();
        // a and d lie on the step's start ring and b and c on its end ring, with c and d one
        // segment further around.
        for (int i = 0; i + 1 < BOTTLE_PROFILE.length; i++) {
            float x0 = BOTTLE_PROFILE[i][0], r0 = BOTTLE_PROFILE[i][1];
            float x1 = BOTTLE_PROFILE[i + 1][0], r1 = BOTTLE_PROFILE[i + 1][1];
            for (int s = 0; s < BOTTLE_SEGMENTS; s++) {
                float[] a = bottlePoint(x0, r0, x1, r1, s, false);
                float[] b = bottlePoint(x0, r0, x1, r1, s, true);
                float[] c = bottlePoint(x0, r0, x1, r1, s + 1, true);
                float[] d = bottlePoint(x0, r0, x1, r1, s + 1, false);
                out.add(buildGlassQuad(a, b, c, d));
            }
        }
        return java.util.List.copyOf(out);
    }

    private static java.util.List<GlassQuad> buildJarQuads() {
        java.util.List<GlassQuad> out = new java.util.ArrayList<>();
        for (int i = 0; i + 1 < JAR_PROFILE.length; i++) {
            float y0 = JAR_PROFILE[i][0], r0 = JAR_PROFILE[i][1];
            float y1 = JAR_PROFILE[i + 1][0], r1 = JAR_PROFILE[i + 1][1];
            // Segment count 24 here must match the 24 hard-coded in jarPoint, or the rings would
            // not meet.
            for (int s = 0; s < 24; s++) {
                float[] a = jarPoint(y0, r0, y1, r1, s, false);
                float[] b = jarPoint(y0, r0, y1, r1, s, true);
                float[] c = jarPoint(y0, r0, y1, r1, s + 1, true);
                float[] d = jarPoint(y0, r0, y1, r1, s + 1, false);
                out.add(buildGlassQuad(a, b, c, d));
            }
        }
        return java.util.List.copyOf(out);
    }

    private static final java.util.List<GlassQuad> BALL_QUADS = buildBallQuads();
    private static final java.util.List<GlassQuad> BOTTLE_QUADS = buildBottleQuads();
    private static final java.util.List<GlassQuad> JAR_QUADS = buildJarQuads();

    private static int glassAlpha(float nx, float ny, float nz,
                                  double ex, double ey, double ez,
                                  double lx, double ly, double lz, float extra) {
        // Fresnel-like: surfaces seen at a grazing angle read as denser, faces turned toward
        // the viewer as near-transparent, plus a sharp highlight toward the light.
        double dot = nx * ex + ny * ey + nz * ez;
        // |dot| means faces pointing away from the view get the same rim density as faces pointing
        // toward it.
        double fresnel = 1.0 - Math.abs(dot);
        // Facing the view, dot 1 gives 0.12 + extra (about 30 of 255). Edge-on, dot 0 gives 0.92 +
        // extra (about 234).
        double alpha = 0.12 + 0.8 * fresnel * fresnel * fresnel + extra;
        if (dot > 0) {
            // The highlight applies only to faces pointing toward the viewer, and only when the
            // half-vector alignment exceeds 0.85.
            double highlight = nx * lx + ny * ly + nz * lz;
            if (highlight > 0.85) {
                double tight = highlight * highlight;
                double tight4 = tight * tight;
                double tight8 = tight4 * tight4;
                double tight16 = tight8 * tight8;
                double tight32 = tight16 * tight16;
                // The product is highlight^(32 + 16 + 8 + 4). For example, 0.99 adds about 0.82,
                // while 0.85 adds almost nothing.
                alpha += tight32 * tight16 * tight8 * tight4 * 1.5; // ^60
            }
        }
        // Clamped to 255, since the highlight can push alpha above 1.
        return (int) (255 * Math.min(1.0, alpha));
    }

    private static void drawGlassQuad(VertexConsumer out, PoseStack.Pose pose, GlassQuad quad,
                                      double ex, double ey, double ez, double lx, double ly, double lz,
                                      int light, float u, float v, int r, int g, int b, float extra) {
        renderGlassVertex(out, pose, quad.v0, ex, ey, ez, lx, ly, lz, light, u, v, r, g, b, extra);
        renderGlassVertex(out, pose, quad.v1, ex, ey, ez, lx, ly, lz, light, u, v, r, g, b, extra);
        renderGlassVertex(out, pose, quad.v2, ex, ey, ez, lx, ly, lz, light, u, v, r, g, b, extra);
        renderGlassVertex(out, pose, quad.v3, ex, ey, ez, lx, ly, lz, light, u, v, r, g, b, extra);
    }

    private static void renderGlassVertex(VertexConsumer out, PoseStack.Pose pose, GlassVertex v,
                                          double ex, double ey, double ez, double lx, double ly, double lz,
                                          int light, float u, float texV, int r, int g, int b, float extra) {
        // Alpha is worked out per vertex on every call, unlike the ball's once-per-frame cache.
        int a = glassAlpha(v.nx, v.ny, v.nz, ex, ey, ez, lx, ly, lz, extra);
        out.addVertex(pose, v.x, v.y, v.z).setColor(r, g, b, a).setUv(u, texV)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose, v.nx, v.ny, v.nz);
    }

    /**
     * Tint and extra alpha come from the caller. Unlike the jar, the glass uses the light passed
     * in.
     */
    private static void renderBall(PoseStack poseStack, MultiBufferSource buffers, boolean inWorld, int light,
                                   Vec3 eye, int r, int g, int b, float extra) {
        net.minecraft.client.renderer.texture.TextureAtlasSprite sprite =
                Minecraft.getInstance().getTextureAtlas(net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS)
                        .apply(GLASS);
        float u = sprite.getU(0.5f);
        float v = sprite.getV(0.5f);
        Vec3 halfway = eye.add(LIGHT).normalize();
        double ex = eye.x, ey = eye.y, ez = eye.z;
        double lx = halfway.x, ly = halfway.y, lz = halfway.z;

        GlassRenderer.draw(poseStack.last(), buffers, inWorld, (out, pose) -> {
            // 420 alpha evaluations replace the 392 × 4 = 1568 a per-quad pass would need, and
            // pole vertices share one value.
            for (int i = 0; i < BALL_VERTICES.length; i++) {
                GlassVertex bv = BALL_VERTICES[i];
                BALL_ALPHAS[i] = glassAlpha(bv.nx, bv.ny, bv.nz, ex, ey, ez, lx, ly, lz, extra);
            }
            for (GlassQuad q : BALL_QUADS) {
                // Same vertex order as the draw helper, but reading alphas from the
                // per-frame cache to avoid a second dot-product/pow pass per vertex.
                GlassVertex a0 = q.v0, a1 = q.v1, a2 = q.v2, a3 = q.v3;
                out.addVertex(pose, a0.x, a0.y, a0.z).setColor(r, g, b, BALL_ALPHAS[a0.index]).setUv(u, v)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                        .setNormal(pose, a0.nx, a0.ny, a0.nz);
                out.addVertex(pose, a1.x, a1.y, a1.z).setColor(r, g, b, BALL_ALPHAS[a1.index]).setUv(u, v)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                        .setNormal(pose, a1.nx, a1.ny, a1.nz);
                out.addVertex(pose, a2.x, a2.y, a2.z).setColor(r, g, b, BALL_ALPHAS[a2.index]).setUv(u, v)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                        .setNormal(pose, a2.nx, a2.ny, a2.nz);
                out.addVertex(pose, a3.x, a3.y, a3.z).setColor(r, g, b, BALL_ALPHAS[a3.index]).setUv(u, v)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                        .setNormal(pose, a3.nx, a3.ny, a3.nz);
            }
        });
    }

    private static void renderBottle(PoseStack poseStack, MultiBufferSource buffers, boolean inWorld, int light, Vec3 eye) {
        net.minecraft.client.renderer.texture.TextureAtlasSprite sprite =
                Minecraft.getInstance().getTextureAtlas(net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS)
                        .apply(GLASS);
        float u = sprite.getU(0.5f);
        float v = sprite.getV(0.5f);
        Vec3 halfway = eye.add(LIGHT).normalize();
        double ex = eye.x, ey = eye.y, ez = eye.z;
        double lx = halfway.x, ly = halfway.y, lz = halfway.z;

        GlassRenderer.draw(poseStack.last(), buffers, inWorld, (out, pose) -> {
            // Bottle glass uses the passed light, with tint (165, 222, 180) and 0.14 extra alpha.
            for (GlassQuad q : BOTTLE_QUADS)
                drawGlassQuad(out, pose, q, ex, ey, ez, lx, ly, lz, light,
                        u, v, 165, 222, 180, 0.14f);
        });
    }

    /**
     * Returns {x, y, z, nx, ny, nz}, with the lathe axis along X. The closed end (dx 0, dr 3.85)
     * faces −X, and the body faces straight out from the axis.
     */
    private static float[] bottlePoint(float x0, float r0, float x1, float r1, int segment, boolean outer) {
        double a = Math.PI * 2 * segment / BOTTLE_SEGMENTS;
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        float x = outer ? x1 : x0;
        float r = outer ? r1 : r0;
        float dx = x1 - x0;
        float dr = r1 - r0;
        float length = (float) Math.sqrt(dx * dx + dr * dr);
        float nx = -dr / length;
        float nr = dx / length;
        // X is used directly in sixteenths with no offset, so the bottle spans 1.5/16 to 15/16 of
        // the block.
        return new float[]{
                x / 16f,
                BOTTLE_Y + r * cos / 16f,
                0.5f + r * sin / 16f,
                nx, nr * cos, nr * sin
        };
    }

    private static void box(VertexConsumer out, PoseStack.Pose pose,
                            float x, float y, float z, float sx, float sy, float sz,
                            int light, int r, int g, int b, int a) {
        box(out, pose, x, y, z, sx, sy, sz, light, r, g, b, a, false);
    }

    /**
     * An axis-aligned cuboid centred at (x, y, z) with half-extents sx, sy, sz, six faces. With
     * upNormals every face reports normal (0, 1, 0); otherwise each face uses its own axis normal.
     */
    private static void box(VertexConsumer out, PoseStack.Pose pose,
                            float x, float y, float z, float sx, float sy, float sz,
                            int light, int r, int g, int b, int a, boolean upNormals) {
        float x0 = x - sx, x1 = x + sx, y0 = y - sy, y1 = y + sy, z0 = z - sz, z1 = z + sz;
        quad(out, pose, light, r, g, b, a, upNormals ? 0 : 0, upNormals ? 1 : 1, upNormals ? 0 : 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        quad(out, pose, light, r, g, b, a, upNormals ? 0 : 0, upNormals ? 1 : -1, upNormals ? 0 : 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        quad(out, pose, light, r, g, b, a, upNormals ? 0 : 0, upNormals ? 1 : 0, upNormals ? 0 : -1, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0);
        quad(out, pose, light, r, g, b, a, upNormals ? 0 : 0, upNormals ? 1 : 0, upNormals ? 0 : 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        quad(out, pose, light, r, g, b, a, upNormals ? 0 : -1, upNormals ? 1 : 0, upNormals ? 0 : 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        quad(out, pose, light, r, g, b, a, upNormals ? 0 : 1, upNormals ? 1 : 0, upNormals ? 0 : 0, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
    }

    /**
     * Two vertical quads crossing at the centre, one in the XY plane and one in the ZY plane, give
     * a flat sprite that reads from any horizontal angle. Both report an upward normal.
     */
    private static void crossQuad(VertexConsumer out, PoseStack.Pose pose,
                                  float x, float y, float z, float sx, float sy, float sz,
                                  int light, int r, int g, int b, int a) {
        float x0 = x - sx, x1 = x + sx, y0 = y - sy, y1 = y + sy, z0 = z - sz, z1 = z + sz;
        quad(out, pose, light, r, g, b, a, 0, 1, 0, x0, y1, z, x1, y1, z, x1, y0, z, x0, y0, z);
        quad(out, pose, light, r, g, b, a, 0, 1, 0, x, y1, z0, x, y1, z1, x, y0, z1, x, y0, z0);
    }

    /**
     * The corners take UVs (0,0), (0,1), (1,1) and (1,0), so each quad maps the whole texture.
     */
    private static void quad(VertexConsumer out, PoseStack.Pose pose, int light, int r, int g, int b, int a,
                             float nx, float ny, float nz,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3) {
        vertex(out, pose, x0, y0, z0, 0, 0, nx, ny, nz, light, r, g, b, a);
        vertex(out, pose, x1, y1, z1, 0, 1, nx, ny, nz, light, r, g, b, a);
        vertex(out, pose, x2, y2, z2, 1, 1, nx, ny, nz, light, r, g, b, a);
        vertex(out, pose, x3, y3, z3, 1, 0, nx, ny, nz, light, r, g, b, a);
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, float x, float y, float z, float u, float v,
                               float nx, float ny, float nz, int light, int r, int g, int b, int a) {
        out.addVertex(pose, x, y, z).setColor(r, g, b, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
