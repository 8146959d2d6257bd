/*
 * Test data: a debug commissioner UUID and an integer per guided step key.
 */
package com.evmevex.straja.domain.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class TestStore {
    public String debugCommissionerUuid = "";
    public Map<String, Integer> guidedSteps = new LinkedHashMap<>();
}
