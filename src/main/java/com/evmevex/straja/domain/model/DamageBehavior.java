package com.evmevex.straja.domain.model;

/** How a damage event is handled. */
public enum DamageBehavior { ALLOW, CANCEL, PRESERVE_DOWNED, CONVERT_TO_DOWNED, KILL }
