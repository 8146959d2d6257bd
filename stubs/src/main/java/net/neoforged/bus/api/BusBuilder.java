// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.bus.api;

import net.neoforged.bus.EventBus;

/** Makes event buses. */
public final class BusBuilder {
    private BusBuilder() {}

    public static BusBuilder builder() { return new BusBuilder(); }

    public IEventBus build() { return new EventBus(); }
}
