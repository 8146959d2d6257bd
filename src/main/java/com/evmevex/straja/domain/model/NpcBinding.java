package com.evmevex.straja.domain.model;

/** The role an NPC surface is bound to. */
public record NpcBinding(String roleId) {
}
