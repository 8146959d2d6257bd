package com.evmevex.straja.domain.model;

/** A stored position. */
public record StoragePoint(double x, double y, double z) {
}
