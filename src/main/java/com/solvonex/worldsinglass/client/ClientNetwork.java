package com.solvonex.worldsinglass.client;

import com.solvonex.worldsinglass.net.GlobeNetwork;

/**
 * Client-side dispatch for the {@linkplain GlobeNetwork S2C packets}: forwards outside-view data
 * to {@link OutsideView} and globe events to {@link GlobeEffects}.
 */
public final class ClientNetwork {
    private ClientNetwork() {}

    /**
     * Each handler only unwraps its payload and forwards it. No state is kept in this class.
     */
    public static void onOutsideView(GlobeNetwork.OutsideView payload) {
        OutsideView.receive(payload.data());
    }

    public static void onOutsidePlayers(GlobeNetwork.OutsidePlayers payload) {
        OutsideView.receivePlayers(payload.data());
    }

    public static void onGlobeEvent(GlobeNetwork.GlobeEvent payload) {
        GlobeEffects.onEvent(payload.event(), payload.kind());
    }
}
