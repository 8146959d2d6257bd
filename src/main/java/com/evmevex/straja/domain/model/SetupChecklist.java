/*
 * Checks whether initial setup is complete and names the first step still missing. The list
 * helpers report what is missing from the setup data, the NPC registry or the station failures,
 * while the boolean checks read only the Probes record. nextStep tries the criteria in a fixed
 * order: commissioner, locations, checkpoints, NPC roles, prison cells, currency, stations. It
 * returns the message of the first one that fails. isComplete is true exactly when nextStep
 * returns null, so any new criterion must be added to nextStep to count.
 */
package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Criteriile listei de configurare inițială, calculate din {@link SetupData},
 * {@link NpcRegistry} și probele primite.
 */
public final class SetupChecklist {
    private SetupChecklist() {
    }

    /** Probele de stare folosite de listă. */
    public record Probes(StrajaPolicies policies, int prisonCells, List<String> stationErrors,
                         String appointedCommissioner) {
        /**
         * Replaces nulls so the checks never meet a null list or commissioner: a null error list
         * becomes empty, any other list is passed through List.copyOf, and a null commissioner
         * becomes an empty string.
         */
        public Probes {
            stationErrors = stationErrors == null ? List.of() : List.copyOf(stationErrors);
            appointedCommissioner = appointedCommissioner == null ? "" : appointedCommissioner;
        }

        /**
         * Shorthand for probes with no commissioner appointed in the world, so
         * commissionerAppointed falls back to the policies.
         */
        public Probes(StrajaPolicies policies, int prisonCells, List<String> stationErrors) {
            this(policies, prisonCells, stationErrors, "");
        }
    }

    /** Locațiile administrative lipsă. */
    public static List<String> missingLocations(SetupData setup) {
        List<String> missing = new ArrayList<>();
        // Missing keys are reported in the order of SetupData.LOCATION_KEYS.
        for (String key : SetupData.LOCATION_KEYS)
            if (setup.location(key) == null) missing.add(key);
        return List.copyOf(missing);
    }

    /** Checkpoint-uri de patrulă fără poziție. */
    public static List<String> unplacedCheckpoints(SetupData setup) {
        List<String> missing = new ArrayList<>();
        for (SetupData.Checkpoint point : setup.checkpoints)
            if (!point.isPlaced()) missing.add(point.id);
        return List.copyOf(missing);
    }

    /**
     * Rolurile NPC lipsă; rolul {@code trainer} e acoperit și de un {@code recruiter}.
     */
    public static List<String> missingNpcRoles(NpcRegistry registry, List<String> expected) {
        Set<String> present = new HashSet<>();
        for (NpcRegistry.Record record : registry.npcs.values())
            if (record != null && record.role != null) present.add(record.role);
        List<String> missing = new ArrayList<>();
        for (String role : expected) {
            // Example: with registry roles {recruiter} and expected roles [trainer, guard],
            // trainer passes through the recruiter rule and the result is [guard].
            boolean ok = present.contains(role)
                         // «trainer» e acceptat și când există un recruiter
                         || ("trainer".equals(role) && present.contains("recruiter"));
            if (!ok) missing.add(role);
        }
        return List.copyOf(missing);
    }

    public static boolean commissionerAppointed(Probes probes) {
        // A commissioner appointed in the world is enough on its own. Otherwise either a UUID or a
        // name in the policies suffices, and null policies count as not appointed.
        if (!blank(probes.appointedCommissioner())) return true;
        StrajaPolicies p = probes.policies();
        return p != null && (!blank(p.commissionerUuid) || !blank(p.commissionerName));
    }

    public static boolean prisonCellsConfigured(Probes probes) {
        return probes.prisonCells() > 0;
    }

    public static boolean currencyConfigured(Probes probes) {
        StrajaPolicies p = probes.policies();
        return p != null && p.coinItemIds != null && !p.coinItemIds.isEmpty();
    }

    public static boolean stationsReady(Probes probes) {
        return probes.stationErrors().isEmpty();
    }

    /** Erorile primite, plus lipsa sau dezactivarea stației hq. */
    public static List<String> stationProblems(Station hq, List<String> failures) {
        List<String> problems = new ArrayList<>(failures == null ? List.of() : failures);
        // A missing hq adds missing:hq and an hq that exists but is disabled adds disabled:hq; the
        // two never appear together, and the given failures stay first.
        if (hq == null) problems.add("missing:hq");
        else if (!hq.enabled) problems.add("disabled:hq");
        return List.copyOf(problems);
    }

    /**
     * Mesajul pentru primul pas neîndeplinit, sau null dacă totul e configurat.
     */
    public static String nextStep(SetupData setup, NpcRegistry registry, List<String> expectedRoles,
                                  Probes probes) {
        // Order matters, because the first failing check decides the message. With no commissioner
        // and no locations, only the commissioner message is shown.
        if (!commissionerAppointed(probes))
            return "Comisarul nu este numit — rulează /straja setup commissioner <jucător> și numește-l din lume.";
        if (!missingLocations(setup).isEmpty())
            return "Lipsesc locațiile administrative — stai unde vrei ghișeele și rulează /straja setup here.";
        if (!unplacedCheckpoints(setup).isEmpty())
            return "Lipsesc checkpoint-urile de patrulare — /straja setup patrol creează un traseu pătrat în jurul tău.";
        if (!missingNpcRoles(registry, expectedRoles).isEmpty())
            return "Lipsesc NPC-uri — configurează locațiile lor și rulează /straja setup npcs.";
        if (!prisonCellsConfigured(probes))
            return "Lipsesc celulele de detenție — ia prison_marker din /straja setup tools și marchează două colțuri ale unei celule.";
        if (!currencyConfigured(probes))
            return "Economia nu este configurată — setează coinItemIds în straja-server.toml și repornește.";
        if (!stationsReady(probes))
            return "Configurarea stațiilor e invalidă — corectează lanțul de fallback și revalidează cu /straja station validate.";
        return null;
    }

    public static boolean isComplete(SetupData setup, NpcRegistry registry, List<String> expectedRoles,
                                     Probes probes) {
        return nextStep(setup, registry, expectedRoles, probes) == null;
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }
}
