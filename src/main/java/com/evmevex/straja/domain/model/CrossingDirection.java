/*
 * BIDIRECTIONAL is a separate constant, not a combination of the other two.
 */
package com.evmevex.straja.domain.model;

public enum CrossingDirection { INCOMING, OUTGOING, BIDIRECTIONAL }
