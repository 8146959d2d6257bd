/*
 * Two-value sight state, either normal or blindfolded.
 */
package com.evmevex.straja.domain.model;

public enum VisionStatus { NORMAL, BLINDFOLDED }
