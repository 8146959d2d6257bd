/*
 * Whether a player is being carried or not.
 */
package com.evmevex.straja.domain.model;

public enum TransportStatus { NONE, CARRIED }
