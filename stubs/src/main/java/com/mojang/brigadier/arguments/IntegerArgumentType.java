// Stand-in for brigadier's IntegerArgumentType: a whole number, optionally within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    public int getMinimum() { return minimum; }
    public int getMaximum() { return maximum; }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        String problem = value < minimum ? "Integer must not be less than " + minimum + ", found " + value
                : value > maximum ? "Integer must not be more than " + maximum + ", found " + value : null;
        if (problem != null) {
            // Point the error at the start of the number, where the player has to fix it.
            reader.setCursor(start);
            // Range errors get a null exception type here; brigadier raises them through its
            // built-in too-low and too-high exception types.
            throw new CommandSyntaxException(null, () -> problem, reader.getString(), start);
        }
        return value;
    }

    /**
     * Always prints both bounds; brigadier's version leaves out bounds that are still at the int
     * limits, e.g. integer() when neither is set.
     */
    @Override
    public String toString() { return "integer(" + minimum + ", " + maximum + ")"; }
}
