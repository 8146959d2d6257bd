package com.evmevex.straja.application.port.out;

import com.evmevex.straja.domain.model.SeizedStack;

import java.util.List;
import java.util.Map;

/**
 * Access to world containers by coordinate. Loader-agnostic: only platform-neutral primitives
 * cross this port.
 */
public interface WorldContainerGateway {

    /** True iff the block at this coordinate is a container. */
    boolean isContainer(String worldName, int x, int y, int z);

    /** Count units in the container for the given {@code itemCounts}. */
    int countUnits(String worldName, int x, int y, int z, Map<String, Integer> itemCounts);

    /** Insert {@code count} items of id {@code itemId} into the container. Returns the number
     *  actually inserted. */
    int insert(String worldName, int x, int y, int z, String itemId, int count);

    /** Like {@link #insert} but with an SNBT component payload. Default impl forwards to
     *  {@link #insert(String, int, int, int, String, int)}, ignoring the payload. */
    default int insertStack(String worldName, int x, int y, int z, String itemId, int count, String snbtComponents) {
        // Drops snbtComponents, so stacks carrying component data lose it unless an implementation
        // overrides this.
        return insert(worldName, x, y, z, itemId, count);
    }

    /** Remove up to {@code count} items of id {@code itemId} from the container. Returns the
     *  number removed. Default: {@code 0}. */
    default int remove(String worldName, int x, int y, int z, String itemId, int count) {
        // Zero means nothing removed; gateways that don't override this cannot take items out.
        return 0;
    }

    /** Empty the container and return the removed stacks. Default: empty list. */
    default List<SeizedStack> drain(String worldName, int x, int y, int z) {
        // Immutable empty list: nothing drained, and callers must not add to it.
        return List.of();
    }

    /** Key identifying the container at this coordinate. Default: {@code world|x,y,z}. */
    default String canonicalKey(String worldName, int x, int y, int z) {
        // For world "w" at 1,2,3 this gives "w|1,2,3"; overrides must keep keys distinct per
        // container.
        return worldName + "|" + x + "," + y + "," + z;
    }

    /** Free capacity of a container: empty slot count plus per-item merge room. */
    record ContainerCapacity(int emptySlots, Map<String, Integer> mergeRoom) {}

    /** Read the container's free capacity. Default: {@code null} (unknown). */
    default ContainerCapacity capacity(String worldName, int x, int y, int z) {
        // Null means unknown, not full; callers must null-check before reading emptySlots.
        return null;
    }

    /** The item's max stack size. Default {@code 64}. */
    default int stackLimit(String itemId) {
        // Every item is assumed to stack to 64 unless overridden.
        return 64;
    }
}
