// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A registered config: its type (when it loads), its spec and its file name. */
public final class ModConfig {
    public enum Type {
        SERVER;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    private static final List<ModConfig> REGISTERED = new ArrayList<>();

    private final Type type;
    private final IConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public IConfigSpec getSpec() { return spec; }

    public String getFileName() { return fileName; }

    static synchronized void add(ModConfig config) { REGISTERED.add(config); }

    /** Every config registered, in order. */
    public static synchronized List<ModConfig> standInRegistered() { return Collections.unmodifiableList(new ArrayList<>(REGISTERED)); }

    /** Forgets every registration (between runs in one process). */
    public static synchronized void standInReset() { REGISTERED.clear(); }

    /** Registers through the container. */
    public static final class Registrar {
        private Registrar() {}

        public static void register(ModConfig config) { add(config); }
    }
}
