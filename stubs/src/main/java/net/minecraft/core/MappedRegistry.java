// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** A registry backed by a map; unknown ids give null. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Putting an id that is already present replaces its old entry here, while Minecraft's
     * registry refuses a duplicate key with an error.
     */
    void put(ResourceLocation id, T value) {
        T old = byId.put(id, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, id);
    }

    @Override public T get(ResourceLocation id) { return id == null ? null : byId.get(id); }

    @Override public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }

    @Override public ResourceLocation getKey(T value) { return byValue.get(value); }

    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
