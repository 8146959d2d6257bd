// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Factory of the usual damage sources. */
public class DamageSources {
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player, player); }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob); }
}
