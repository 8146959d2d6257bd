// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

/** A registry entry by id, looked up when first asked for; asking before registration throws. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private final ResourceKey<? extends Registry<R>> registryKey;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.key = ResourceKey.create(registryKey, id);
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(registryKey, id);
    }

    @SuppressWarnings("unchecked")
    private T lookup() {
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(registryKey.location());
        return registry == null ? null : (T) registry.getOptional(key.location()).orElse(null);
    }

    @Override
    public T get() {
        T value = lookup();
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return value;
    }

    public ResourceLocation getId() { return key.location(); }

    @Override public String toString() { return "DeferredHolder{" + key + "}"; }
}
