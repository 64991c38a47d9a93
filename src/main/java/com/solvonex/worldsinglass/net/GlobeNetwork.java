/*
 * Defines the mod's custom network payloads and registers their codecs and handlers under one
 * protocol version. One payload goes from client to server and asks the server to import what the
 * player holds into a globe at a block position. Three payloads go from server to client and are
 * handed straight to ClientNetwork. register must run during the payload registration event before
 * any payload is sent, and send is the server-side path for pushing the client-bound payloads to a
 * single player.
 */
package com.solvonex.worldsinglass.net;

import com.solvonex.worldsinglass.GlobeImport;
import com.solvonex.worldsinglass.client.ClientNetwork;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Payloads and registration.
 */
public final class GlobeNetwork {
    /**
     * Private constructor, since the class holds only static members.
     */
    private GlobeNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string is compared between client and server, so changing it makes installs
        // with different values incompatible.
        PayloadRegistrar r = event.registrar("1");

        r.playToServer(ImportHeld.TYPE, ImportHeld.CODEC, (payload, ctx) -> {
            // Payloads whose context player is not a ServerPlayer are dropped; otherwise the
            // client-supplied position is passed unchanged to the import logic.
            if (ctx.player() instanceof ServerPlayer player) {
                GlobeImport.importHeldAt(player, payload.globePos());
            }
        });

        // Each client-bound handler only delegates to ClientNetwork, so decoding lives here and
        // reaction to the payload lives there.
        r.playToClient(OutsideView.TYPE, OutsideView.CODEC, (payload, ctx) -> ClientNetwork.onOutsideView(payload));
        r.playToClient(OutsidePlayers.TYPE, OutsidePlayers.CODEC, (payload, ctx) -> ClientNetwork.onOutsidePlayers(payload));
        r.playToClient(GlobeEvent.TYPE, GlobeEvent.CODEC, (payload, ctx) -> ClientNetwork.onGlobeEvent(payload));
    }

    /**
     * The payload must be one of the types registered with playToClient above, or it has no codec
     * or handler on the receiving side.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /** Client -> server: import what the player holds into the globe at the given position. */
    public record ImportHeld(BlockPos globePos) implements CustomPacketPayload {
        /**
         * The id worldsinglass:import_held names this payload on the wire and must stay unique
         * among the registered types.
         */
        public static final Type<ImportHeld> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("worldsinglass", "import_held"));
        /**
         * Only the block position is written, so the payload carries nothing else.
         */
        public static final StreamCodec<ByteBuf, ImportHeld> CODEC =
                StreamCodec.composite(BlockPos.STREAM_CODEC, ImportHeld::globePos, ImportHeld::new);

        /**
         * Returning TYPE lets the registrar match this payload to its registered codec and
         * handler.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server -> client: outside view data. */
    public record OutsideView(CompoundTag data) implements CustomPacketPayload {
        public static final Type<OutsideView> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("worldsinglass", "outside_view"));
        /**
         * The whole compound tag is the payload; its keys are agreed between the sender and
         * ClientNetwork, not checked here.
         */
        public static final StreamCodec<ByteBuf, OutsideView> CODEC =
                StreamCodec.composite(ByteBufCodecs.TRUSTED_COMPOUND_TAG, OutsideView::data, OutsideView::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server -> client: outside player data. */
    public record OutsidePlayers(CompoundTag data) implements CustomPacketPayload {
        public static final Type<OutsidePlayers> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("worldsinglass", "outside_players"));
        /**
         * Same encoding as OutsideView but under a separate id, so each tag reaches its own client
         * handler.
         */
        public static final StreamCodec<ByteBuf, OutsidePlayers> CODEC =
                StreamCodec.composite(ByteBufCodecs.TRUSTED_COMPOUND_TAG, OutsidePlayers::data, OutsidePlayers::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Server -> client: a globe event (one of the constants below) and its kind. */
    public record GlobeEvent(int event, int kind) implements CustomPacketPayload {
        /**
         * Event codes are sent as VarInts, so any code from 0 to 127 takes one byte; ARRIVED, for
         * example, goes out as the single byte 4.
         */
        public static final int SHAKEN = 0;
        public static final int KNOCKED = 1;
        public static final int DIVE_IN = 2;
        public static final int DIVE_OUT = 3;
        public static final int ARRIVED = 4;

        public static final Type<GlobeEvent> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("worldsinglass", "globe_event"));
        /**
         * Fields are written as event then kind, and the decoder reads them in that same order
         * into the constructor.
         */
        public static final StreamCodec<ByteBuf, GlobeEvent> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, GlobeEvent::event,
                        ByteBufCodecs.VAR_INT, GlobeEvent::kind,
                        GlobeEvent::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
