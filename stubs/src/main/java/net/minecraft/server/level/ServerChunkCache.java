// Stand-in for Minecraft's ServerChunkCache: a server world's chunk tickets.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    /** One held ticket: its type, chunk, radius and key. */
    public record Ticket(TicketType<?> type, ChunkPos pos, int radius, Object key) {
    }

    private final List<Ticket> tickets = new ArrayList<>();

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T key) {
        tickets.add(new Ticket(type, pos, radius, key));
    }

    /** Removes one matching ticket: the same type, chunk, radius and key as it was added with. */
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T key) {
        for (int i = 0; i < tickets.size(); i++) {
            Ticket t = tickets.get(i);
            if (t.type() == type && t.pos().equals(pos) && t.radius() == radius && t.key().equals(key)) {
                tickets.remove(i);
                return;
            }
        }
    }

    public List<Ticket> tickets() {
        return tickets;
    }
}
