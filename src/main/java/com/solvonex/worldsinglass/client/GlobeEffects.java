/*
 * Client-side visual and audio feedback for globe events, driven by two inputs. onEvent receives
 * event ids and records start ticks in static fields, while the client tick handler advances a
 * private tick counter and spawns particles each tick. The viewport and GUI-layer handlers read
 * those start ticks each frame through phase and smooth to shape field of view, camera shake and a
 * full-screen white overlay. A start value of Long.MIN_VALUE means the effect has not started. A
 * dive begun by onEvent ends either on the arrival event or through the tick handler's 52-tick
 * fallback, and both paths pass its direction to the arrival easing.
 */
package com.solvonex.worldsinglass.client;

import com.solvonex.worldsinglass.GlobeKind;
import com.solvonex.worldsinglass.GlobeSavedData;
import com.solvonex.worldsinglass.GlobeSpace;
import com.solvonex.worldsinglass.GlobeView;
import com.solvonex.worldsinglass.WorldsInGlassConfig;
import com.solvonex.worldsinglass.net.GlobeNetwork;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side effects for globe events: camera rumble, the dive and arrival
 * zoom with a white-out, stirring particles, and the weather inside globes.
 *
 * <p>All state is client-local and counted in client ticks.
 */
@EventBusSubscriber(modid = "worldsinglass", value = Dist.CLIENT)
public final class GlobeEffects {

    private GlobeEffects() {}

    /** Event ids: 0 shake, 1 big shake, 2 dive in, 3 dive out, 4 arrived. */
    static void onEvent(int event, int kindOrdinal) {
        // Clamping the ordinal keeps an out-of-range value from throwing: -3 maps to the first
        // kind and 99 to the last.
        GlobeKind kind = GlobeKind.values()[
                net.minecraft.util.Mth.clamp(kindOrdinal, 0, GlobeKind.values().length - 1)];
        switch (event) {
            case GlobeNetwork.GlobeEvent.SHAKEN -> {
                // A shake rumbles for 40 ticks at strength 1.0, and only ship bottles use the slow
                // swaying variant.
                rumble(40, 1.0f, kind == GlobeKind.SHIP_BOTTLE); // ship bottles sway
                // Recording the start tick and kind lets stir() emit a fading particle burst over
                // the next STIR_TICKS ticks.
                stirStart = ticks;
                stirKind = kind;
                switch (kind) { // each kind has its own sound
                    case SNOW_GLOBE -> play(SoundEvents.AMETHYST_BLOCK_CHIME, 1f, 0.6f);
                    case STORM_GLOBE -> {
                        // Restarting flashStart re-triggers flash(), which whiteness() turns into
                        // a brief white screen.
                        flashStart = ticks;
                        play(SoundEvents.LIGHTNING_BOLT_THUNDER, 1f, 0.9f);
                    }
                    case TERRARIUM -> {
                        play(SoundEvents.GLASS_HIT, 1.2f, 0.5f);
                        play(SoundEvents.AZALEA_LEAVES_STEP, 1.5f, 0.6f);
                    }
                    case SHIP_BOTTLE -> {
                        play(SoundEvents.GLASS_HIT, 1.2f, 0.6f);
                        play(SoundEvents.BUCKET_EMPTY, 1.0f, 0.7f);
                    }
                    case DESERT_GLOBE -> {
                        play(SoundEvents.AMETHYST_BLOCK_CHIME, 1f, 0.55f);
                        play(SoundEvents.SAND_BREAK, 1.5f, 0.5f);
                    }
                    case AQUARIUM -> {
                        play(SoundEvents.GLASS_HIT, 1.2f, 0.5f);
                        play(SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, 1.5f, 0.6f);
                    }
                    case STAR_GLOBE -> {
                        play(SoundEvents.AMETHYST_BLOCK_CHIME, 1.2f, 0.9f);
                        play(SoundEvents.AMETHYST_BLOCK_RESONATE, 1f, 0.8f);
                    }
                    case NETHER_JAR -> {
                        play(SoundEvents.GLASS_HIT, 1.2f, 0.5f);
                        play(SoundEvents.LAVA_POP, 1.5f, 0.6f);
                    }
                }
            }
            case GlobeNetwork.GlobeEvent.KNOCKED -> {
                // A knock is a shorter, stronger rumble than a shake (10 ticks at 1.8) and never
                // sways.
                rumble(10, 1.8f, false);
                play(SoundEvents.NOTE_BLOCK_BASEDRUM.value(), 2f, 0.5f);
                play(SoundEvents.WOOD_HIT, 1.5f, 0.5f);
                if (kind == GlobeKind.STORM_GLOBE) {
                    flashStart = ticks;
                    play(SoundEvents.LIGHTNING_BOLT_THUNDER, 1f, 0.9f);
                }
            }
            case GlobeNetwork.GlobeEvent.DIVE_IN, GlobeNetwork.GlobeEvent.DIVE_OUT -> {
                // The sign stores the direction: +1 for diving in and -1 for diving out. onFov,
                // whiteness and the tick fallback all act only while it is non-zero.
                diving = event == GlobeNetwork.GlobeEvent.DIVE_IN ? 1 : -1;
                diveStart = ticks;
                // The same chime plays higher (pitch 1.6) going in than coming out (0.8).
                play(SoundEvents.AMETHYST_BLOCK_RESONATE, 0.8f, diving > 0 ? 1.6f : 0.8f);
            }
            case GlobeNetwork.GlobeEvent.ARRIVED -> {
                arriving = diving != 0 ? diving : 1; // default to inward if no dive was seen
                arriveStart = ticks;
                // Clearing diving hands control from the dive zoom and dive whiteness to the
                // arrival easing. It also stops the 52-tick fallback in onClientTick from firing a
                // second arrival.
                diving = 0;
            }
            default -> {}
        }
    }

    /**
     * Length of the arrival easing in ticks, shared by onFov and whiteness so the zoom and the
     * white clear together.
     */
    private static final int ARRIVE_TICKS = 16;
    /**
     * Length of the stir burst in ticks; over this span the burst size and swirl speed fall to
     * zero.
     */
    private static final int STIR_TICKS = 50;

    // --- clock -------------------------------------------------------------------

    private static long ticks;
    private static int diving; // +1 in, -1 out, 0 none
    /**
     * Long.MIN_VALUE marks "never started"; phase checks for it before subtracting.
     */
    private static long diveStart = Long.MIN_VALUE;
    private static int arriving;
    private static long arriveStart = Long.MIN_VALUE;
    private static long rumbleStart = Long.MIN_VALUE;
    /**
     * Set together by rumble(); onCameraAngles reads all four on every frame.
     */
    private static int rumbleTicks;
    private static float rumbleStrength;
    private static boolean rumbleSways;

    private static long stirStart = Long.MIN_VALUE;
    /**
     * The initial kind is never used for particles, because stir() returns while stirStart still
     * holds the sentinel.
     */
    private static GlobeKind stirKind = GlobeKind.SNOW_GLOBE;
    private static long flashStart = Long.MIN_VALUE;
    /**
     * Holds the strike tick already announced, so storm() plays thunder once per strike.
     */
    private static long lastStrike = Long.MIN_VALUE;
    /**
     * Sand-coloured falling dust, used only for the desert globe's stir burst.
     */
    private static final net.minecraft.core.particles.ParticleOptions SAND_DUST =
            new BlockParticleOption(ParticleTypes.FALLING_DUST,
                    net.minecraft.world.level.block.Blocks.SAND.defaultBlockState());

    private static void rumble(int duration, float strength, boolean sways) {
        rumbleStart = ticks;
        rumbleTicks = duration;
        rumbleStrength = strength;
        rumbleSways = sways;
    }

    /**
     * Plays the sound only for this client, at the player's position in the ambient channel. It
     * does nothing while no player exists.
     */
    private static void play(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        net.minecraft.client.player.LocalPlayer player =
                net.minecraft.client.Minecraft.getInstance().player;
        if (player != null) { // local sound at the player's position
            player.level().playLocalSound(player.getX(), player.getY(), player.getZ(),
                    sound, net.minecraft.sounds.SoundSource.AMBIENT, volume, pitch, false);
        }
    }

    /** 0→1 progress of a moment, or -1 when it is not running. */
    private static float phase(long start, int span, float partialTick) {
        // The sentinel is checked first because ticks - Long.MIN_VALUE would overflow.
        if (start == Long.MIN_VALUE) return -1f;
        // Example: start 100, ticks 105 and partial 0.5 over a span of 16 give 5.5 / 16 ≈ 0.34.
        float t = (ticks - start + partialTick) / span;
        // Returning -1 outside [0, 1] makes a moment end on its own, without clearing its start
        // field.
        return t < 0f || t > 1f ? -1f : t;
    }

    private static float smooth(float t) {
        // Smoothstep: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends, so motions
        // ease in and out.
        return t * t * (3f - 2f * t);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Every start field is measured against this counter, which advances once per client tick.
        ticks++;
        // When more than 52 ticks pass after a dive starts with no ARRIVED event, the dive turns
        // into an arrival in the same direction.
        if (diving != 0 && ticks - diveStart > 52L) {
            // If the arrival event never came, finish the dive here.
            arriving = diving;
            arriveStart = ticks;
            diving = 0;
        }
        // The three particle passes run every tick; each one returns early when its own conditions
        // are not met.
        stir();
        storm();
        weather();
    }

    /**
     * Lightning flash strength: 1.0 when the flash starts, fading to 0 over
     * six ticks.
     */
    static float flash(float partial) {
        float t = phase(flashStart, 6, partial);
        // The flash falls linearly: at t = 0.5 the strength is 0.5, and after six ticks it is 0.
        return t >= 0f ? 1f - t : 0f;
    }

    // --- inside weather ----------------------------------------------------------

    /** Falling leaf colours for the autumn season. */
    private static final net.minecraft.core.particles.ParticleOptions[] AUTUMN_LEAVES = {
            new BlockParticleOption(ParticleTypes.FALLING_DUST,
                    net.minecraft.world.level.block.Blocks.ORANGE_TERRACOTTA.defaultBlockState()),
            new BlockParticleOption(ParticleTypes.FALLING_DUST,
                    net.minecraft.world.level.block.Blocks.RED_TERRACOTTA.defaultBlockState()),
            new BlockParticleOption(ParticleTypes.FALLING_DUST,
                    net.minecraft.world.level.block.Blocks.YELLOW_TERRACOTTA.defaultBlockState()),
            new BlockParticleOption(ParticleTypes.FALLING_DUST,
                    net.minecraft.world.level.block.Blocks.BROWN_TERRACOTTA.defaultBlockState())
    };
    private static final net.minecraft.core.particles.ParticleOptions BLOWN_SAND =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(0.86f, 0.76f, 0.52f), 0.9f);

    /**
     * Also used by the default branch of stir(), so snow globes stir with the current season's
     * particle.
     */
    private static net.minecraft.core.particles.ParticleOptions seasonParticle(
            net.minecraft.util.RandomSource random) {
        // Any season other than spring, summer or autumn falls back to snowflakes.
        return switch (OutsideView.insideSeason()) {
            case GlobeSavedData.SPRING -> ParticleTypes.CHERRY_LEAVES;
            case GlobeSavedData.SUMMER -> ParticleTypes.GLOW;
            // Each autumn particle picks one of the four terracotta colours at random.
            case GlobeSavedData.AUTUMN -> AUTUMN_LEAVES[random.nextInt(AUTUMN_LEAVES.length)];
            default -> ParticleTypes.SNOWFLAKE;
        };
    }

    private static void weather() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.multiplayer.ClientLevel level = mc.level;
        net.minecraft.client.player.LocalPlayer player = mc.player;
        GlobeKind kind = OutsideView.insideKind();
        // Nothing spawns while the game is paused or while the level, the player or the inside
        // kind is null.
        if (level == null || player == null || kind == null || mc.isPaused()) return;

        net.minecraft.util.RandomSource random = level.random;
        // The config multiplier scales every rate below; 0 turns the weather off.
        double weather = WorldsInGlassConfig.weatherInside();

        // Expected particles per tick around the player.
        float rate = switch (kind) {
            // Summer swaps snow for sparse glow particles.
            case SNOW_GLOBE -> OutsideView.insideSeason() == GlobeSavedData.SUMMER ? 0.6f : 5f;
            case TERRARIUM -> 1f;
            case DESERT_GLOBE -> 4f;
            // Aquarium bubbles appear only while the player is underwater.
            case AQUARIUM -> player.isUnderWater() ? 2f : 0f;
            case NETHER_JAR -> 3f;
            default -> 0f;
        };
        rate *= (float) weather;

        // The fractional part of the rate becomes a chance of one extra particle. For example, a
        // rate of 2.4 spawns 2 particles plus a third 40% of the time, averaging 2.4 per tick.
        int spawn = (int) rate + (random.nextFloat() < rate - (int) rate ? 1 : 0);
        for (int i = 0; i < spawn; i++) {
            // Particles spawn in a 24-block-wide square centred on the player, from foot height up
            // to 10 blocks above.
            double x = player.getX() + (random.nextDouble() - 0.5) * 24;
            double z = player.getZ() + (random.nextDouble() - 0.5) * 24;
            double y = player.getY() + random.nextDouble() * 10;
            switch (kind) {
                case SNOW_GLOBE -> { // the season's particle falls
                    var particle = seasonParticle(random);
                    // Glow particles spawn within 3 blocks above the feet and drift up. Other
                    // season particles start 3 blocks higher and fall at 0.04 per tick with slight
                    // sideways wander.
                    level.addParticle(particle, x,
                            particle == ParticleTypes.GLOW
                                    ? player.getY() + random.nextDouble() * 3 : y + 3,
                            z, (random.nextDouble() - 0.5) * 0.04,
                            particle == ParticleTypes.GLOW ? 0.01 : -0.04,
                            (random.nextDouble() - 0.5) * 0.04);
                }
                case TERRARIUM -> level.addParticle(
                        ParticleTypes.SPORE_BLOSSOM_AIR, x, y, z, 0, 0, 0);
                // Blown sand stays low and moves with a fixed velocity of -1.5 on x, so it streaks
                // in one direction.
                case DESERT_GLOBE -> level.addParticle(
                        BLOWN_SAND, x, player.getY() + random.nextDouble() * 3,
                        z, -1.5, 0.02, 0.2);
                case AQUARIUM -> level.addParticle(
                        ParticleTypes.BUBBLE, x,
                        player.getY() - 2 + random.nextDouble() * 3, z, 0, 0.05, 0);
                case NETHER_JAR -> {
                    // One ash particle in four is white ash.
                    level.addParticle(random.nextInt(4) == 0
                            ? ParticleTypes.WHITE_ASH : ParticleTypes.ASH, x, y, z, 0, 0, 0);
                    // About 1 in 25 ash spawns also drops a lava particle at the player's foot
                    // height.
                    if (random.nextInt(25) == 0) {
                        level.addParticle(ParticleTypes.LAVA, x, player.getY(), z, 0, 0, 0);
                    }
                }
                default -> {}
            }
        }
        // Occasional ambient sounds for nether jars and desert globes.
        if (kind == GlobeKind.NETHER_JAR && random.nextInt(240) == 0) {
            play(SoundEvents.AMBIENT_BASALT_DELTAS_ADDITIONS.value(), 0.8f, 0.8f);
        }
        if (kind == GlobeKind.DESERT_GLOBE && random.nextInt(300) == 0) {
            play(SoundEvents.SAND_STEP, 0.5f, 0.6f);
        }
    }

    private static void storm() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.multiplayer.ClientLevel level = mc.level;
        net.minecraft.client.player.LocalPlayer player = mc.player;
        // Storm rain and lightning run only when the inside kind is STORM_GLOBE.
        if (level == null || player == null
                || OutsideView.insideKind() != GlobeKind.STORM_GLOBE || mc.isPaused()) return;
        // Lightning follows the same schedule the block renderer uses for its bolt.
        net.minecraft.core.BlockPos globePos = OutsideView.insideGlobePos();
        // The game time is wrapped at 240,000 before being passed to GlobeRenderer.strikeStart
        // together with the globe position.
        long now = level.getGameTime() % 240_000L;
        long strike = GlobeRenderer.strikeStart(now, globePos.asLong());
        // Effects fire only on the exact tick a strike begins. lastStrike keeps several client
        // ticks that see the same game time from replaying the thunder.
        if (strike != Long.MIN_VALUE && strike == now && lastStrike != strike) {
            lastStrike = strike;
            flashStart = ticks;
            play(SoundEvents.LIGHTNING_BOLT_THUNDER, 1f, 0.9f);
            play(SoundEvents.LIGHTNING_BOLT_IMPACT, 0.6f, 0.8f);
        }
        net.minecraft.util.RandomSource random = level.random;
        // Twelve drops per tick, scaled by the config and rounded; a multiplier of 0.5 gives 6.
        int drops = (int) Math.round(12 * WorldsInGlassConfig.weatherInside());
        for (int i = 0; i < drops; i++) {
            double x = player.getX() + (random.nextDouble() - 0.5) * 24;
            double z = player.getZ() + (random.nextDouble() - 0.5) * 24;
            double y = player.getY() + 4 + random.nextDouble() * 8;
            level.addParticle(ParticleTypes.FALLING_WATER, x, y, z, 0, -0.3, 0);
        }
        // A 1-in-20 chance per tick, with the pitch varied between 0.9 and 1.1.
        if (random.nextInt(20) == 0) {
            // Quiet rain sound now and then.
            play(SoundEvents.WEATHER_RAIN, 0.25f, 0.9f + random.nextFloat() * 0.2f);
        }
    }

    // --- stirring room -------------------------------------------------------------

    private static void stir() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.multiplayer.ClientLevel level = mc.level;
        net.minecraft.client.player.LocalPlayer player = mc.player;
        // A partial tick of 0 is passed because particles are spawned once per tick, not per
        // frame.
        float t = phase(stirStart, STIR_TICKS, 0f);
        // The burst appears only during the stir window and only while the player is in the
        // GlobeSpace.LEVEL dimension.
        if (t < 0f || level == null || player == null
                || level.dimension() != GlobeSpace.LEVEL) return;

        net.minecraft.util.RandomSource random = level.random;
        // The burst shrinks linearly: 24 particles at t = 0, 12 at t = 0.5 and 0 as t nears 1.
        int burst = (int) (24 * (1f - t));
        for (int i = 0; i < burst; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double dist = 1 + random.nextDouble() * 9;
            double x = player.getX() + Math.cos(angle) * dist;
            double z = player.getZ() + Math.sin(angle) * dist;
            double y = player.getY() + random.nextDouble() * 8 - 1;
            // swirl around the player
            double swirl = 0.25 * (1f - t);
            // The velocity (-sin, cos) is tangent to the circle at the spawn angle, so particles
            // circle the player; the speed fades from 0.25 to 0.
            double vx = -Math.sin(angle) * swirl;
            double vz = Math.cos(angle) * swirl;
            var particle = switch (stirKind) { // the kind's own airborne life
                case AQUARIUM -> player.isUnderWater()
                        ? ParticleTypes.BUBBLE : ParticleTypes.BUBBLE_POP;
                case DESERT_GLOBE -> SAND_DUST;
                case NETHER_JAR -> random.nextInt(4) == 0
                        ? ParticleTypes.LAVA : ParticleTypes.ASH;
                case STAR_GLOBE -> ParticleTypes.END_ROD;
                case SHIP_BOTTLE -> random.nextBoolean()
                        ? ParticleTypes.SPLASH : ParticleTypes.BUBBLE_POP;
                case STORM_GLOBE -> ParticleTypes.FALLING_WATER;
                case TERRARIUM -> random.nextBoolean()
                        ? ParticleTypes.FALLING_SPORE_BLOSSOM : ParticleTypes.SPORE_BLOSSOM_AIR;
                default -> seasonParticle(random);
            };
            // Each particle gets a small random downward speed, between 0.05 and 0.10 per tick.
            level.addParticle(particle, x, y, z, vx, -0.05 - random.nextDouble() * 0.05, vz);
        }
    }

    // --- dive + arrival ------------------------------------------------------------

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        float partial = (float) event.getPartialTick();
        double mult = 1.0;
        // Unlike phase, dive progress is clamped, so it holds at 1 after DIVE_TICKS until the
        // arrival or the fallback ends the dive.
        float dive = diving != 0
                ? net.minecraft.util.Mth.clamp((ticks - diveStart + partial) / GlobeView.DIVE_TICKS, 0f, 1f) : -1f;
        if (dive >= 0) {
            // In: the world zooms toward the globe. Out: it drifts wide.
            float s = smooth(dive);
            // At full progress a dive in narrows the field of view to 0.25 of normal, and a dive
            // out widens it to 1.5.
            mult = diving > 0 ? 1.0 - 0.75 * s : 1.0 + 0.5 * s;
        }
        float arrive = phase(arriveStart, ARRIVE_TICKS, partial);
        if (arrive >= 0) {
            // ...and eases back to normal on arrival as the white clears.
            // Arrival overrides the dive value, easing from 0.45 (in) or 1.6 (out) back to 1.0
            // over 16 ticks.
            mult = net.minecraft.util.Mth.lerp(smooth(arrive), arriving > 0 ? 0.45 : 1.6, 1.0);
        }
        // The FOV is left untouched when no dive or arrival is active.
        if (mult != 1.0) event.setFOV(event.getFOV() * mult);
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Math.max keeps the span at least 1, so a zero duration cannot divide by zero in phase.
        float t = phase(rumbleStart, Math.max(1, rumbleTicks), (float) event.getPartialTick());
        if (t < 0) return;
        // Frame time including the partial tick drives the sine waves, so the shake stays smooth
        // between ticks.
        double time = ticks + event.getPartialTick();
        // Quadratic decay over the rumble.
        float fade = (1f - t) * (1f - t);
        // Example: strength 1.8 halfway through the rumble gives 1.8 × 0.25 = 0.45.
        float amount = rumbleStrength * fade;
        if (rumbleSways) {
            // Swaying rumbles: a slow roll and pitch wander.
            event.setRoll(event.getRoll() + (float) Math.sin(time * 0.35) * 9f * amount);
            event.setPitch(event.getPitch() + (float) Math.sin(time * 0.27) * 3f * amount);
        } else {
            // Non-swaying rumbles use faster waves on roll, pitch and yaw, with peaks of 3, 1.5
            // and 1.5 degrees scaled by the amount.
            event.setRoll(event.getRoll() + (float) Math.sin(time * 2.3) * 3f * amount);
            event.setPitch(event.getPitch() + (float) Math.sin(time * 3.1) * 1.5f * amount);
            event.setYaw(event.getYaw() + (float) Math.cos(time * 2.7) * 1.5f * amount);
        }
    }

    // --- white-out scene ------------------------------------------------------------

    @EventBusSubscriber(modid = "worldsinglass", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Layers {
        private Layers() {}

        @SubscribeEvent
        public static void register(RegisterGuiLayersEvent event) {
            // Registering above all layers lets the white cover the HUD as well as the world.
            event.registerAboveAll(
                    ResourceLocation.fromNamespaceAndPath("worldsinglass", "white_out"),
                    (graphics, deltaTracker) -> {
                        float alpha = whiteness(deltaTracker.getGameTimeDeltaPartialTick(false));
                        // Fills below 0.01 alpha are skipped, since they would round to nearly
                        // nothing.
                        if (alpha > 0.01f) {
                            // Alpha is scaled to 0–255 and placed in the top byte over a fixed
                            // pale RGB; for example, 0.5 gives 0x7F.
                            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(),
                                    ((int) (alpha * 255) << 24) | 0xEAF4FF);
                        }
                    });
        }
    }

    /** Screen white: rising during a dive, clearing on arrival, or a lightning flash. */
    private static float whiteness(float partial) {
        float alpha = 0f;
        if (diving != 0) {
            // Dive white starts at 35% of the dive and reaches full at 100%. At 67.5% the inner
            // value is 0.5, and smoothstep leaves it at 0.5.
            alpha = smooth(net.minecraft.util.Mth.clamp(
                    ((ticks - diveStart + partial) / GlobeView.DIVE_TICKS - 0.35f) / 0.65f, 0f, 1f));
        }
        float arrive = phase(arriveStart, ARRIVE_TICKS, partial);
        // Arrival white starts full and clears. Taking the maximum means no source lowers
        // another's white.
        if (arrive >= 0) alpha = Math.max(alpha, 1f - smooth(arrive));
        // The lightning flash is capped at 0.75, so it never fully blanks the screen.
        alpha = Math.max(alpha, 0.75f * flash(partial)); // lightning flash
        return alpha;
    }
}
