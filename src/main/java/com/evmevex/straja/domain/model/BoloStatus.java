/*
 * Four BOLO states; CANCELLED, EXPIRED and RESOLVED parallel BOLO action names.
 */
package com.evmevex.straja.domain.model;

public enum BoloStatus { ACTIVE, CANCELLED, EXPIRED, RESOLVED }
