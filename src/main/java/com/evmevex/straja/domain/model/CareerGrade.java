package com.evmevex.straja.domain.model;

/**
 * A personnel grade: its career track and the {@link Rank} it gives. A professional (a day
 * labourer of a profession) holds no guard rank.
 */
public enum CareerGrade {
    ZILIER(CareerTrack.PROFESSIONAL, null),
    STAGIAR(CareerTrack.MILITARY, Rank.STAGIAR),
    AGENT(CareerTrack.MILITARY, Rank.AGENT),
    LOCOTENENT(CareerTrack.OFFICER, Rank.LOCOTENENT);

    private final CareerTrack track;
    private final Rank rank;

    CareerGrade(CareerTrack track, Rank rank) {
        this.track = track;
        this.rank = rank;
    }

    public boolean isOfficer() {
        return track == CareerTrack.OFFICER;
    }

    public boolean isProfessional() {
        return track == CareerTrack.PROFESSIONAL;
    }

    /** The guard rank level the grade gives, for {@link GuardState#rank}; 0 for a professional. */
    public int rankLevel() {
        return rank == null ? 0 : rank.level();
    }
}
