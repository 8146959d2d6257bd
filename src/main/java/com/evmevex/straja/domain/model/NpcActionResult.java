package com.evmevex.straja.domain.model;

/** Outcome of an action submitted on an NPC surface; the message is shown when not accepted. */
public record NpcActionResult(Status status, String message) {
    public enum Status { ACCEPTED, REJECTED }
}
