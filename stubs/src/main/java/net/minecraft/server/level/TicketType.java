// Stand-in for Minecraft's TicketType: a named reason to keep chunks loaded.
package net.minecraft.server.level;

import java.util.Comparator;

/**
 * Has no lifespan here, where Minecraft's ticket types may expire after a set number of ticks.
 */
public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;

    protected TicketType(String name, Comparator<T> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator);
    }

    public Comparator<T> getComparator() {
        return comparator;
    }

    @Override
    public String toString() {
        return name;
    }
}
