package com.evmevex.straja.domain.model;

/** Damage categories. */
public enum DamageCategory { SECOND_WEAPON_HIT, ORDINARY, NON_WEAPON, EXCEPTIONAL }
