package com.evmevex.straja.adapter.in.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A Straja NPC: a role id (e.g. "secretary", "patrulier") and a patrol post, both kept in the
 * entity's persistent data. A right click opens the role's desk, or its surface in chat; a
 * "patrulier" walks its post through {@link PatrolDutyGoal}, and a right click on it is a bribe
 * offer.
 */
public class StrajaNpcEntity extends PathfinderMob {

    private static final String ROLE = "strajaRole";
    private static final String POST_X = "strajaPostX";
    private static final String POST_Y = "strajaPostY";
    private static final String POST_Z = "strajaPostZ";

    public StrajaNpcEntity(EntityType<? extends StrajaNpcEntity> type, Level level) {
        super(type, level);
        setPersistenceRequired();
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new PatrolDutyGoal(this));
    }

    /** The role id; "" when none is set. */
    public String getRoleId() {
        return getPersistentData().getString(ROLE);
    }

    public void setRoleId(String roleId) {
        getPersistentData().putString(ROLE, roleId == null ? "" : roleId);
    }

    /** Pins the patrol post. */
    public void setPost(double x, double y, double z) {
        CompoundTag data = getPersistentData();
        data.putDouble(POST_X, x);
        data.putDouble(POST_Y, y);
        data.putDouble(POST_Z, z);
    }

    /** The patrol post; where the NPC stands while none is pinned. */
    public double postX() {
        return getPersistentData().contains(POST_X) ? getPersistentData().getDouble(POST_X) : getX();
    }

    public double postY() {
        return getPersistentData().contains(POST_Y) ? getPersistentData().getDouble(POST_Y) : getY();
    }

    public double postZ() {
        return getPersistentData().contains(POST_Z) ? getPersistentData().getDouble(POST_Z) : getZ();
    }

    /** A right click with the main hand: a patrol NPC's bribe, else the role's desk or its surface in chat. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer && level() instanceof ServerLevel level) {
            if ("patrulier".equals(getRoleId())) {
                NpcRoles.bribe(this, serverPlayer);
            } else {
                NpcRoles.talk(getRoleId(), serverPlayer, level);
            }
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }
}
