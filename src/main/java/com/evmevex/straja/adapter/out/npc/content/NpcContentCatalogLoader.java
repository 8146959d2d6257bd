/*
 * Reads each name in BUNDLED_PROFILES, in list order, from the classpath at
 * data/straja/npc/<name>.json. Each file is parsed with NpcContentProfileJsonLoader, and the
 * results become one NpcContentCatalog. A missing or unparseable resource stops the whole load
 * with an IllegalStateException, so no partial catalog is ever returned.
 */
package com.evmevex.straja.adapter.out.npc.content;

import com.evmevex.straja.application.service.NpcContentCatalog;
import com.evmevex.straja.domain.model.NpcContentProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Loads every bundled Straja NPC content profile. */
public final class NpcContentCatalogLoader {

    /**
     * Each entry maps directly to a resource path: "straja.jailer.custody" becomes
     * data/straja/npc/straja.jailer.custody.json. Adding a profile needs both a new entry here and
     * the matching file.
     */
    public static final List<String> BUNDLED_PROFILES = List.of(
            "straja.reception.admission",
            "straja.instructor.admission",
            "straja.secretary.workflows",
            "straja.armorer.orders",
            "straja.jailer.custody",
            "straja.archivist.archive",
            "straja.inspector.documents",
            "straja.commander.army");

    private NpcContentCatalogLoader() {
    }

    public static NpcContentCatalog load() {
        NpcContentProfileJsonLoader loader = new NpcContentProfileJsonLoader();
        List<NpcContentProfile> profiles = new ArrayList<>();
        for (String name : BUNDLED_PROFILES) {
            String resource = "data/straja/npc/" + name + ".json";
            try (InputStream stream = NpcContentCatalogLoader.class.getClassLoader().getResourceAsStream(resource)) {
                // The IllegalStateException thrown here is a RuntimeException, so the catch below
                // wraps it again; the resource name then sits in the cause, under the generic
                // outer message.
                if (stream == null) {
                    throw new IllegalStateException("NPC profile resource is missing: " + resource);
                }
                // The bytes are decoded as UTF-8 no matter what the platform default is.
                // try-with-resources closes each stream before the next name is read.
                profiles.add(loader.load(new InputStreamReader(stream, StandardCharsets.UTF_8)));
            } catch (IOException | RuntimeException exception) {
                throw new IllegalStateException("NPC content catalog failed to load", exception);
            }
        }
        return new NpcContentCatalog(profiles);
    }
}
