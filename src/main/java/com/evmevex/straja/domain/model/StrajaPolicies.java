package com.evmevex.straja.domain.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The live server policies. The services read the fields on each use, so a change takes effect at
 * once; the server config fills them at start. Units are in the names; the callers apply floors
 * and clamps.
 */
public class StrajaPolicies {
    // Commissioner pin
    /** Blank means unset. */
    public String commissionerUuid = "";
    public String commissionerName = "";
    /** "local" (or "dev") marks a local environment, where the uuid pin is never required. */
    public String environment = "production";
    public boolean allowNameFallback = false;
    public boolean requireCommissionerUuidOutsideLocal = true;
    public boolean requireUuid = false;

    // Economy: items that count as bronze coins
    public List<String> coinItemIds = new ArrayList<>(List.of("minecraft:copper_ingot"));

    // Marks and bounties
    public boolean autoMarkKills = true;
    public boolean autoMarkWitnessOnly = false;
    public boolean autoBountyEnabled = true;
    public int autoBountyAfterHours = 24;
    public int autoBountyAmount = 100;
    public int bountyMinAmount = 50;
    public int bountyMaxAmount = 10000;

    // Corruption
    public boolean corruptionEnabled = true;
    public int corruptionReportCooldownSeconds = 30;
    public double corruptionWitnessRadius = 12;

    // Delegation
    public int delegationSweepSeconds = 60;
    public int delegationTimeoutHours = 24;

    // Dispatch
    public int dispatchCallTtlMinutes = 15;
    public int dispatchEnlistedMaxRank = 2;
    public int dispatchMaxPushTargets = 5;
    /** "ROUTINE" pushes every call; any other value pushes only URGENT calls. */
    public String dispatchPushMinSeverity = "ROUTINE";
    public int dispatchRetentionLimit = 200;
    public int dutyResponseCreditMinutes = 10;

    // Prison and escapes
    public boolean prisonEnabled = true;
    public int prisonDefaultSentenceDays = 1;
    public int prisonActiveMinutesPerMinecraftDay = 20;
    public List<String> escapeTunnelBlocks = new ArrayList<>(List.of(
            "minecraft:dirt", "minecraft:gravel", "minecraft:sand", "minecraft:stone", "minecraft:cobblestone"));
    public int escapeDigClicks = 20;
    public int escapeDigCooldownMs = 250;
    public int escapeRetentionLimit = 200;
    public int bribePostPrice = 50;
    public int bribeDoorOpenSeconds = 10;
    public int bribeOfferMs = 30000;
    public double bribeRadius = 6;
    /** The share of patrol NPCs, 0..100, that take a prisoner's bribe (each NPC always answers alike). */
    public double npcBribeAcceptPercent = 30;
    public int blendGraceSeconds = 30;
    public double inspectionRadius = 8;
    public int tunnelFoundPenaltyMinutes = 10;
    public int standingTunnelPenalty = 5;
    public int standingJamPenalty = 3;
    public List<String> contrabandItems = new ArrayList<>(List.of(
            "straja:cuff_key", "minecraft:iron_pickaxe", "minecraft:diamond_pickaxe", "minecraft:iron_shovel"));

    // Manhunts
    public double manhuntGuardDetectRadius = 16;
    /** With the growth below, the hint radius is at least 1 block (ManhuntService draws offsets in it). */
    public double manhuntHintBaseRadius = 50;
    public double manhuntHintGrowthPerMinute = 10;
    public int manhuntHintSeconds = 30;
    public int manhuntMinutes = 15;
    public int manhuntRetentionLimit = 100;

    // Frisk and inspection ledger
    public boolean friskEnabled = true;
    public double friskRange = 3;
    public int friskOfferSeconds = 30;
    public int friskCooldownSeconds = 30;
    public int inspectionLedgerLimit = 500;

    // Prison jobs and trades; a job line is id|label|itemId:count+...|pay|standing|cooldownSeconds
    public List<String> jobDefs = new ArrayList<>(List.of(
            "piatra|Spart piatră|minecraft:cobblestone:32|20|1|300",
            "lemne|Tăiat lemne|minecraft:oak_log:16|15|1|300"));
    public int jobRetentionLimit = 500;
    /** Professions open to join requests (trades-enroll:<PROFESSION>), upper case. */
    public List<String> professions = new ArrayList<>(List.of("MINER", "FERMIER", "TAMPLAR", "PESCAR"));
    public int tradeOfferMs = 60000;
    public int inspectionCallIntervalMinutes = 60;

    // Parole
    public int paroleMinStanding = 10;
    public int paroleMinServedPercent = 50;
    public int paroleCleanHours = 48;
    public int paroleObjectionMinutes = 10;
    public int paroleRefusalCooldownHours = 24;
    public int paroleConditionalHours = 24;
    public int paroleBailAmount = 100;
    public int paroleLengthHours = 72;
    public int paroleCheckInHours = 24;

    // Patrol officer NPC and masks
    public boolean patrolOfficerEnabled = true;
    public double patrolPostRadius = 10;
    public double patrolScanRange = 16;
    public int patrolEngageCooldownSeconds = 5;
    public boolean maskEnabled = true;
    public double maskRecognitionRadius = 4;
    public List<String> maskItemIds = new ArrayList<>(List.of("minecraft:carved_pumpkin"));

    // Wanted posters
    public boolean posterEnabled = true;
    public double posterHoldRadius = 32;
    public int posterCycleSeconds = 30;

    // Surrender
    public boolean surrenderEnabled = true;
    public int surrenderOfferSeconds = 120;
    public int surrenderDiscountPercent = 25;

    // Transfers to labour camps
    public boolean transferRideEnabled = true;
    public int transferMaxEscorts = 2;
    public double escortTetherRadius = 10;
    public int transferEscortWaitMinutes = 5;
    public int transferRetentionLimit = 100;
    public double transferWalkBlocksPerHour = 250;
    public double transferRiskMultiplier = 1.0;

    public boolean isLocalEnvironment() {
        return "local".equalsIgnoreCase(environment) || "dev".equalsIgnoreCase(environment);
    }

    /** Display name of a grade, e.g. "Locotenent"; "?" for null. */
    public String rankName(CareerGrade grade) {
        if (grade == null) return "?";
        String n = grade.name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /** Hourly wage in bronze for a rank level: 25 for a stagiar, 15 more for each rank above; 0 below. */
    public int salaryPerHour(int rankLevel) {
        return rankLevel < Rank.STAGIAR.level() ? 0 : 25 + 15 * (rankLevel - Rank.STAGIAR.level());
    }
}
