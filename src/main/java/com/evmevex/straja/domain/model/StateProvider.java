/*
 * Sources that can set a state, from system to unknown.
 */
package com.evmevex.straja.domain.model;

public enum StateProvider {
    SYSTEM,
    NATIVE,
    MIGRATION,
    ADMIN,
    VAMPIRISM,
    UNKNOWN
}
