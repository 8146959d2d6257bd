/*
 * Four bounty states; CAPTURED, EXPIRED and CANCELLED parallel bounty action names.
 */
package com.evmevex.straja.domain.model;

public enum BountyStatus { ACTIVE, CAPTURED, EXPIRED, CANCELLED }
