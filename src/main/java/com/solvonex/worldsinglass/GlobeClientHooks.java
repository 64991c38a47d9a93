package com.solvonex.worldsinglass;

/**
 * Handles the client sets at startup, so common code can reach client-only code
 * without referencing it directly.
 */
public final class GlobeClientHooks {
    /** Opens the handbook; does nothing until the client sets it. */
    public static Runnable openHandbook = () -> {};

    /**
     * No instances; only the static hook is used.
     */
    private GlobeClientHooks() {}
}
