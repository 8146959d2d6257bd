package com.evmevex.straja.domain.model;

/** A stack to hand over: item id, count, custom data as SNBT (nullable) and a custom name (nullable). */
public record ItemSpec(String itemId, int count, String customData, String displayName) {
}
