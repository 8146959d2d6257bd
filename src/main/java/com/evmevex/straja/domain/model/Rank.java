package com.evmevex.straja.domain.model;

/** Guard ranks in career order; {@link GuardState#rank} holds the level (0 = not a guard). */
public enum Rank {
    STAGIAR(1),
    AGENT(2),
    LOCOTENENT(3);

    private final int level;

    Rank(int level) {
        this.level = level;
    }

    public int level() {
        return level;
    }
}
