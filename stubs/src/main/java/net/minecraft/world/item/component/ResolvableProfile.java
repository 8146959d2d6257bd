// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;

/** The profile a player head shows. */
public final class ResolvableProfile {
    private final GameProfile profile;

    public ResolvableProfile(GameProfile profile) {
        this.profile = profile;
    }

    public Optional<String> name() { return Optional.ofNullable(profile.getName()).filter(n -> !n.isEmpty()); }

    public Optional<UUID> id() { return Optional.ofNullable(profile.getId()); }
}
