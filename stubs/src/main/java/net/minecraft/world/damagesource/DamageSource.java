// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** Why an entity was hurt, and by whom. */
public class DamageSource {
    private final String msgId;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.causingEntity = causingEntity;
    }

    /** The entity responsible (the attacker), or null. */
    public Entity getEntity() { return causingEntity; }

    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
