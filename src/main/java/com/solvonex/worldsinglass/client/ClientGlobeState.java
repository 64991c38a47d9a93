package com.solvonex.worldsinglass.client;

import com.solvonex.worldsinglass.GlobeSnapshot;

/**
 * Owns the mutable, client-only visual state for globe models.
 */
final class ClientGlobeState {
    final MiniEntities mobs = new MiniEntities();

    /**
     * Starts at Long.MIN_VALUE, below any value it is compared against.
     */
    long lastThunder = Long.MIN_VALUE;

    /** Most recent snapshot seen. */
    GlobeSnapshot lastSnapshot;
}
