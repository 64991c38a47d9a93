// Stand-in for NeoForge's DeferredHolder: a registry entry named now and looked up once registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            Registry<?> registry = BuiltInRegistries.REGISTRIES.stream()
                    .filter(r -> r.key().location().equals(key.registry())).findFirst().orElse(null);
            Object found = registry == null ? null : registry.getOptional(key.location()).orElse(null);
            // A registry that is absent also ends here as NullPointerException, while NeoForge
            // throws IllegalStateException when the registry itself is missing.
            if (found == null) throw new NullPointerException("Trying to access unbound value: " + key);
            value = (T) found;
        }
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public boolean isBound() {
        try {
            get();
            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key.location() + "}";
    }
}
