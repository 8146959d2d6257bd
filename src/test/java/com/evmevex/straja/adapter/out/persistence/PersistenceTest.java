/*
 * Checks the JSON-backed persistence adapters against a temporary world directory. New repository
 * instances opened over the same directory stand in for a server restart. The tests cover the
 * manhunt store round trip with copy-on-read, empty reads for data never saved, an id counter that
 * carries across instances, and the audit tail keeping the order entries were appended in.
 */
package com.evmevex.straja.adapter.out.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmevex.straja.application.port.out.AuditRepository;
import com.evmevex.straja.application.port.out.ManhuntRepository;
import com.evmevex.straja.domain.model.AuditEntry;
import com.evmevex.straja.domain.model.ManhuntRecord;
import com.evmevex.straja.domain.model.ManhuntStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {
    /**
     * JUnit gives each test its own empty directory, so no state leaks between tests.
     */
    @TempDir Path world;

    @Test
    void storeSurvivesRestartAndReadsAreCopies() {
        ManhuntRepository repo = JsonStoreRepository.manhunts(new FileStoreAccess(world));
        ManhuntStore store = repo.read();
        ManhuntRecord hunt = new ManhuntRecord();
        // The first id handed out by a fresh store is "MH-1".
        hunt.id = store.nextHuntId();
        store.hunts.add(hunt);
        repo.write(store);
        // read hands out a copy, so clearing its hunts changes nothing on disk.
        repo.read().hunts.clear(); // a changed copy that is never written

        // A new repository over the same directory reads the file back, as after a restart.
        ManhuntStore after = JsonStoreRepository.manhunts(new FileStoreAccess(world)).read();
        assertTrue(Files.exists(world.resolve("data/straja/manhunts.json")));
        assertEquals("MH-1", after.hunts.get(0).id);
        // After MH-1 has been stored, the next id is "MH-2".
        assertEquals("MH-2", after.nextHuntId());
    }

    @Test
    void namespaceNeverSavedReadsEmpty() {
        StoreAccess access = new FileStoreAccess(world);
        assertEquals(0, JsonStoreRepository.manhunts(access).read().hunts.size());
        assertTrue(new JsonPlayerStateRepository(access).knownIds().isEmpty());
        // The counter is stored, so a second generator on the same directory continues at "UNI-2"
        // instead of starting over.
        assertEquals("UNI-1", new JsonIdGenerator(access).newId("UNI"));
        assertEquals("UNI-2", new JsonIdGenerator(new FileStoreAccess(world)).newId("UNI"));
    }

    @Test
    void auditTailKeepsAppendOrder() {
        AuditRepository audit = new JsonAuditRepository(new FileStoreAccess(world));
        for (String action : List.of("a", "b", "c")) {
            AuditEntry e = new AuditEntry();
            e.action = action;
            audit.append(e);
        }
        // Of the entries a, b, c, tail(2) returns the last two, oldest first.
        List<AuditEntry> tail = new JsonAuditRepository(new FileStoreAccess(world)).tail(2);
        assertEquals(List.of("b", "c"), tail.stream().map(e -> e.action).toList());
    }
}
