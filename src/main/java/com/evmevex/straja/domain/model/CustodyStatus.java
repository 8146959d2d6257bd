/*
 * FREE is declared first, so it has ordinal 0 and comes first in values().
 */
package com.evmevex.straja.domain.model;

public enum CustodyStatus { FREE, HOSTAGE, ARRESTED, JAILED }
