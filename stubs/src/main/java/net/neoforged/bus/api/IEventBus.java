// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.bus.api;

import java.util.function.Consumer;

/** Listeners by event class; {@link #post} hands an event to each listener of its class or a superclass. */
public interface IEventBus {
    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    <T extends Event> T post(T event);
}
