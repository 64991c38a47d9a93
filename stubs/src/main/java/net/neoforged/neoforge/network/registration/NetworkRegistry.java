// Stand-in for NeoForge's NetworkRegistry: the registered payloads, sent through their codecs over a ByteBuf.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * In this stub nothing crosses a connection: send encodes at once and queues a task, and the task
 * decodes and handles the payload only when deliverPending runs, where NeoForge writes to the
 * connection. The stored version is never compared, unlike NeoForge's channel negotiation.
 */
public final class NetworkRegistry {
    public enum Flow {
        SERVERBOUND, CLIENTBOUND
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler, String version, Flow flow) {
    }

    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();
    /** Payloads in flight, delivered when the host next runs the connection. */
    private static final List<Runnable> PENDING = new ArrayList<>();
    /** The receiving player on each side, as the host connects them. */
    public static Supplier<Player> clientPlayer = () -> null;
    public static Supplier<Player> serverPlayer = () -> null;

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec,
                                                        IPayloadHandler<T> handler, String version, Flow flow) {
        if (PAYLOADS.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " registered twice");
        PAYLOADS.put(type.id(), new Registration<>(type, codec, handler, version, flow));
    }

    public static Map<ResourceLocation, Registration<?>> payloads() {
        return PAYLOADS;
    }

    /** Encodes the payload now and queues its decoding and handling on the other side. */
    public static void send(CustomPacketPayload payload, Flow flow) {
        Registration<?> registration = PAYLOADS.get(payload.type().id());
        if (registration == null || registration.flow() != flow) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go " + flow);
        }
        PENDING.add(wire(registration, payload, flow == Flow.CLIENTBOUND ? clientPlayer : serverPlayer));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Runnable wire(Registration<T> registration, CustomPacketPayload payload,
                                                                 Supplier<Player> receiver) {
        ByteBuf buffer = Unpooled.buffer();
        registration.codec().encode(buffer, (T) payload);
        return () -> {
            T decoded = registration.codec().decode(buffer);
            host.Trace.record("payload " + registration.type().id() + " " + decoded);
            Player player = receiver.get();
            registration.handler().handle(decoded, () -> player);
        };
    }

    /** Delivers everything in flight; true if anything was. */
    public static boolean deliverPending() {
        if (PENDING.isEmpty()) return false;
        List<Runnable> batch = new ArrayList<>(PENDING);
        PENDING.clear();
        batch.forEach(Runnable::run);
        return true;
    }

    public static void clearPending() {
        PENDING.clear();
    }
}
