// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.fml.config;

/** A config's values and how they are stored. */
public interface IConfigSpec {
}
