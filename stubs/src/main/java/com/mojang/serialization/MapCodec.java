// Stand-in for DataFixerUpper's MapCodec: here it only remembers how to rebuild a block from its properties.
package com.mojang.serialization;

import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<?, A> factory;

    public MapCodec(Function<?, A> factory) {
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    public <P> A create(P properties) {
        return ((Function<P, A>) factory).apply(properties);
    }
}
