package com.evmevex.straja.domain.model;

/** Declared for the port that names it; no tier is used yet. */
public enum ForgeryTier {
}
