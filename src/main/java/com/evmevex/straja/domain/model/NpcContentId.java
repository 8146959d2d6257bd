package com.evmevex.straja.domain.model;

/** Id of an item of NPC content, such as a surface action. */
public record NpcContentId(String value) {
}
