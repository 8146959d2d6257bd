// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.bus.api;

/** Base of every event. */
public abstract class Event {
    boolean canceled;

    protected Event() {
    }
}
