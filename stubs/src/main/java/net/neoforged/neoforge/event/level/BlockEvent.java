// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Something happening to a block. */
public abstract class BlockEvent extends Event {
    private final BlockPos pos;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }

    /** A player is about to break a block; cancelling keeps it. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
        }
    }

    /** An entity placed a block (already in the level); cancelling puts the old block back. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placed, BlockState placedAgainst, Entity entity) {
            super(level, pos, placed);
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }
    }
}
