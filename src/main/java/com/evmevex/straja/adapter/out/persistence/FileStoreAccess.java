/*
 * Backs the key/value store port with one JSON file per namespace, held whole in memory. store
 * caches one FileStore per namespace; each FileStore loads its file once in its constructor and
 * keeps values as strings in insertion order. get and keys read memory only, while a put, or a
 * remove that drops a key, rewrites the whole file through a temp file and a move. Objects and
 * arrays read from a file become their JSON text, and nestedOrString turns such text back into
 * nested JSON on save.
 */
package com.evmevex.straja.adapter.out.persistence;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Key/value stores in the world's save folder: namespace {@code ns} lives in
 * {@code <world>/data/straja/<ns>.json}, a JSON object of the namespace's keys, written again
 * after every put and remove. A value that is itself a JSON object or array is written as nested
 * JSON (not as an escaped string), so the files can be read and edited by hand.
 */
public final class FileStoreAccess implements StoreAccess {
    private static final Gson FILE_GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().disableHtmlEscaping().create();
    private static final Gson STRICT = new GsonBuilder().setStrictness(Strictness.STRICT).create();

    private final Path dir;
    private final Map<String, FileStore> stores = new HashMap<>();

    public FileStoreAccess(Path worldDir) {
        // Only the path is set here; no directory is created until the first save.
        this.dir = worldDir.resolve("data").resolve("straja");
    }

    /** The same store is returned for the same namespace, so every user sees the same keys. */
    @Override
    public synchronized KeyValueStore store(String namespace) {
        // synchronized guards the cache map, so two threads cannot each create a store for one
        // namespace and split its keys between them.
        return stores.computeIfAbsent(namespace, ns -> new FileStore(dir.resolve(ns + ".json")));
    }

    private static final class FileStore implements KeyValueStore {
        private final Path file;
        private final Map<String, String> values = new LinkedHashMap<>();

        FileStore(Path file) {
            this.file = file;
            // A missing file is an empty store; the file appears on the first put.
            if (!Files.exists(file)) return;
            try {
                JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                    JsonElement v = e.getValue();
                    if (v.isJsonNull()) continue;
                    // Primitives keep their plain text, so 5 becomes "5" and true becomes "true",
                    // while objects and arrays keep their JSON text. Nulls are dropped, so a null
                    // written by hand reads as an absent key.
                    values.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (IOException ex) {
                throw new UncheckedIOException("cannot read " + file, ex);
            } catch (JsonParseException | IllegalStateException ex) {
                // getAsJsonObject throws IllegalStateException when the root is not an object, so
                // that case is also reported as a malformed file. Because the constructor throws,
                // nothing is cached, and the next store() call reads the file again.
                throw new IllegalStateException("malformed store file " + file + ": " + ex.getMessage(), ex);
            }
        }

        @Override
        public synchronized String get(String key) {
            return values.get(key);
        }

        @Override
        public synchronized void put(String key, String value) {
            // A null value means removal, so the store never holds null and a null from get always
            // means the key is absent.
            if (value == null) {
                remove(key);
                return;
            }
            values.put(key, value);
            save();
        }

        @Override
        public synchronized void remove(String key) {
            // Saves only when a key was actually removed.
            if (values.remove(key) != null) save();
        }

        @Override
        public synchronized Set<String> keys() {
            // Returns a copy, so callers can iterate over it while others put or remove.
            return new LinkedHashSet<>(values.keySet());
        }

        private void save() {
            JsonObject root = new JsonObject();
            values.forEach((k, v) -> root.add(k, nestedOrString(v)));
            try {
                Files.createDirectories(file.getParent());
                // Writing to a sibling .tmp and moving it over the file means a crash mid-write
                // leaves the old file whole. ATOMIC_MOVE throws when the file system cannot move
                // atomically, rather than falling back to a copy.
                Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
                Files.writeString(tmp, FILE_GSON.toJson(root), StandardCharsets.UTF_8);
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ex) {
                throw new UncheckedIOException("cannot save " + file, ex);
            }
        }

        /**
         * Example: a stored value of {"a": 1} is saved as a nested object and comes back after a
         * reload as {"a":1}, because toString writes it compactly.
         */
        private static JsonElement nestedOrString(String v) {
            String t = v.strip();
            if (t.startsWith("{") || t.startsWith("[")) {
                try {
                    // Strict parsing keeps lenient text such as unquoted words from being taken as
                    // JSON, and only a complete object or array is nested, so "[abc" stays a
                    // string.
                    JsonElement e = STRICT.fromJson(t, JsonElement.class);
                    if (e.isJsonObject() || e.isJsonArray()) return e;
                } catch (JsonParseException ignored) {
                    // not JSON: kept as a plain string
                }
            }
            // Uses the unstripped v, so surrounding spaces are kept.
            return new JsonPrimitive(v);
        }
    }
}
