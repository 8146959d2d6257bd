package com.evmevex.straja.domain.model;

/** Capabilities an NPC backend may offer. */
public enum NpcCapability {
    /**
     * Each value names one feature; a backend may offer any combination.
     */
    DIALOGUE,
    GUI,
    QUEST_JOURNAL,
    ACTION_INPUT,
    PORTRAITS,
    RICH_TEXT,
    TEXT_MIRROR
}
