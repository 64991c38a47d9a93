/*
 * Builds one NeoForge config spec in a static initializer with an integer, a decimal and a
 * true/false setting, each limited to a range or default, and gives each a getter that reads the
 * spec only once it has loaded. The class only holds statics and is never instantiated.
 */
package com.solvonex.worldsinglass;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side settings for storm lightning, weather inside globes and thunder
 * heard from outside.
 */
public final class WorldsInGlassConfig {

  public static final ModConfigSpec SPEC;
  public static final ModConfigSpec.IntValue LIGHTNING_RARITY;
  public static final ModConfigSpec.DoubleValue WEATHER_INSIDE;
  public static final ModConfigSpec.BooleanValue THUNDER_OUTSIDE;

  static {
    ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
    // Allowed range is 0 to 10 with default 3, and the getter below repeats 3 as its fallback, so
    // change both together.
    LIGHTNING_RARITY =
        builder
            .comment(
                "How rare lightning is in storm globes: one in this many chances strikes"
                    + " (a chance every 2.5 seconds). 0 turns it off.")
            .translation("worldsinglass.config.lightning_rarity")
            .defineInRange("lightningRarity", 3, 0, 10);
    // Allowed range is 0.0 to 2.0; 1.0 is both the default here and the getter's fallback.
    WEATHER_INSIDE =
        builder
            .comment("How much rain, snow, sand or ash falls around you inside a globe. 0 turns it off.")
            .translation("worldsinglass.config.weather_inside")
            .defineInRange("weatherInside", 1.0, 0.0, 2.0);
    THUNDER_OUTSIDE =
        builder
            .comment("Whether you hear a storm globe's tiny thunder when standing near it.")
            .translation("worldsinglass.config.thunder_outside")
            .define("thunderOutside", true);
    SPEC = builder.build();
  }

  private WorldsInGlassConfig() {}

  /* Each getter falls back to the default while the config is not loaded. */
  public static int lightningRarity() {
    return SPEC.isLoaded() ? LIGHTNING_RARITY.get() : 3;
  }

  public static double weatherInside() {
    return SPEC.isLoaded() ? WEATHER_INSIDE.get() : 1.0;
  }

  public static boolean thunderOutside() {
    // When the spec is not loaded this short-circuits to true, matching the define default, so
    // THUNDER_OUTSIDE is read only after loading.
    return !SPEC.isLoaded() || THUNDER_OUTSIDE.get();
  }
}
