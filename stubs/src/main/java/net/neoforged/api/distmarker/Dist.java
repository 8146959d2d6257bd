// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT;

    public boolean isClient() { return this == CLIENT; }
}
