// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.bus.api;

/** An event whose listeners may cancel what it announces. */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) { ((Event) this).canceled = canceled; }

    default boolean isCanceled() { return ((Event) this).canceled; }
}
