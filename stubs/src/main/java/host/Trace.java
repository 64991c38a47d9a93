// Part of the host that stands in for the game: the printed record of what the game showed and played.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Every message, sound, particle, screen and drawing the game would show is recorded here as one
 * line, printed as it happens; tests read the lines back.
 */
public final class Trace {
    private static final List<String> LINES = new ArrayList<>();
    private static Consumer<String> out = System.out::println;
    /** Particles and drawn vertices come in floods; they are counted instead of printed one by one. */
    private static boolean quiet;

    private Trace() {}

    public static void line(String text) {
        LINES.add(text);
        if (!quiet) out.accept(text);
    }

    /** Recorded but not printed: the host prints a summary of these itself. */
    public static void record(String text) {
        LINES.add(text);
    }

    public static List<String> lines() {
        return LINES;
    }

    public static void clear() {
        LINES.clear();
    }

    public static void printTo(Consumer<String> sink) {
        out = sink;
    }

    public static void quiet(boolean on) {
        quiet = on;
    }
}
