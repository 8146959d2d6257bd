package com.evmevex.straja.application.port.out;

/**
 * Out-port for the manhunt poster board: renders the poster at a configured spot.
 */
public interface PosterBoardGateway {

    /**
     * Render the active face for a spot, showing the target and the reward.
     *
     * @param spotId         id of the poster spot
     * @param dimension      the poster's dimension
     * @param x              x coordinate
     * @param y              y coordinate
     * @param z              z coordinate
     * @param targetUuid     the wanted player's UUID
     * @param targetName     the wanted player's name
     * @param reward         the reward
     */
    void renderFace(String spotId, String dimension, double x, double y, double z,
                    String targetUuid, String targetName, int reward);

    /** Render the idle face for a spot with no active target. */
    void renderIdle(String spotId, String dimension, double x, double y, double z);

    /** Remove the poster at the given spot. */
    void remove(String spotId, String dimension, double x, double y, double z);

    /** How many watchers are within {@code radius} of the given position. */
    int watchersNear(String dimension, double x, double y, double z, double radius);

    /** No-op gateway. */
    PosterBoardGateway NONE = new PosterBoardGateway() {
        // Every render and remove call is ignored, so NONE can be passed wherever a gateway is
        // required and callers need not null-check it before calling.
        @Override public void renderFace(String spotId, String dimension, double x, double y, double z,
                                         String targetUuid, String targetName, int reward) {}
        @Override public void renderIdle(String spotId, String dimension, double x, double y, double z) {}
        @Override public void remove(String spotId, String dimension, double x, double y, double z) {}
        // Always zero watchers, so any check on watcher count treats every spot as unwatched.
        @Override public int watchersNear(String dimension, double x, double y, double z, double radius) { return 0; }
    };
}
