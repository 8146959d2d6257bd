/*
 * Reordering these three constants changes ordinal() and the order of values().
 */
package com.evmevex.straja.domain.model;

public enum CareerTrack { MILITARY, PROFESSIONAL, OFFICER }
