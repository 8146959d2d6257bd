// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

/** A byte buffer that also carries the registries. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) {
    }

    public RegistryFriendlyByteBuf(byte[] data, RegistryAccess registryAccess) {
        super(data);
    }
}
