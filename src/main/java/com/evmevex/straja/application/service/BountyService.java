package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.BoloStatus;
import com.evmevex.straja.domain.model.BountyRecord;
import com.evmevex.straja.domain.model.BountyStatus;
import com.evmevex.straja.domain.model.BountyStore;
import com.evmevex.straja.domain.model.Rank;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Bounties on wanted players: system postings, the public board, expiry and withdrawal. */
public class BountyService {

    /** The rank level from which a guard counts as senior for the boards (withdraws bounties). */
    public static final int MIN_POSTER_RANK = Rank.LOCOTENENT.level();
    /** Issuer of system bounties; MarkService matches it when it looks for cancellations. */
    public static final String SYSTEM_ISSUER = "Straja";
    /** How long a bounty stays on the board. */
    private static final long LIFETIME_MS = 7L * 24 * 3_600_000L;

    private final StrajaContext ctx;
    private final PlayerService players;
    private final AuditService audit;
    private final BoloService bolos;

    public BountyService(StrajaContext ctx, PlayerService players, AuditService audit, BoloService bolos) {
        this.ctx = ctx;
        this.players = players;
        this.audit = audit;
        this.bolos = bolos;
    }

    private long now() {
        return ctx.clock().nowMillis();
    }

    /** Active, unexpired bounties, oldest first. */
    public synchronized List<BountyRecord> activeBounties() {
        long now = now();
        List<BountyRecord> out = new ArrayList<>();
        for (BountyRecord r : ctx.bounties().read().records) {
            if (r != null && r.status == BountyStatus.ACTIVE && r.expiresAt > now) out.add(r);
        }
        return out;
    }

    /** Posts a bounty issued by Straja itself; the target's active bounty is returned instead if one exists. */
    public synchronized BountyRecord postSystem(String targetUuid, String targetName, int amount, String reason) {
        if (targetUuid == null || targetUuid.isBlank()) return null;
        BountyStore data = ctx.bounties().read();
        BountyRecord existing = data.activeFor(targetUuid);
        if (existing != null) return existing;
        BountyRecord r = new BountyRecord();
        r.id = data.nextBountyId();
        r.targetUuid = targetUuid;
        r.targetName = targetName == null ? targetUuid : targetName;
        r.reason = reason == null ? "" : reason;
        r.postedBy = SYSTEM_ISSUER;
        r.amount = amount;
        r.postedAt = now();
        r.expiresAt = r.postedAt + LIFETIME_MS;
        data.records.add(r);
        ctx.bounties().write(data);
        audit.record("bounty_post", SYSTEM_ISSUER, "", r.targetName, targetUuid, "SUCCESS",
                r.id + " amount=" + amount);
        return r;
    }

    /**
     * Desk action {@code bounty-cancel:<id>}: a senior officer (rank at least
     * {@link #MIN_POSTER_RANK}, or the commissioner) withdraws the bounty and the BOLOs on its target.
     */
    public synchronized boolean cancel(PlayerGateway actor, String bountyId) {
        if (actor == null) return false;
        if (players.state(actor).rank < MIN_POSTER_RANK && !players.isCommissioner(actor)) {
            actor.refuse("straja.bounty.cancel_rank", "straja.remedy.inspector");
            return false;
        }
        BountyStore data = ctx.bounties().read();
        BountyRecord r = null;
        for (BountyRecord b : data.records) {
            if (b != null && b.id.equalsIgnoreCase(bountyId == null ? "" : bountyId.trim())) r = b;
        }
        if (r == null || r.status != BountyStatus.ACTIVE) {
            actor.refuse("straja.bounty.inactive", "straja.remedy.retry");
            return false;
        }
        r.status = BountyStatus.CANCELLED;
        ctx.bounties().write(data);
        try {
            bolos.resolveFor(UUID.fromString(r.targetUuid), BoloStatus.CANCELLED, "bounty_cancel " + r.id);
        } catch (IllegalArgumentException ignored) {
            // a target without a uuid has no BOLO to withdraw
        }
        audit.record("bounty_cancel", actor.name(), String.valueOf(actor.uuid()), r.targetName, r.targetUuid,
                "SUCCESS", r.id);
        actor.tellKey("straja.bounty.cancelled", r.id, r.targetName);
        return true;
    }

    /** Expires bounties whose time ran out. */
    public synchronized void tick() {
        long now = now();
        BountyStore data = ctx.bounties().read();
        boolean dirty = false;
        for (BountyRecord r : data.records) {
            if (r != null && r.status == BountyStatus.ACTIVE && r.expiresAt <= now) {
                r.status = BountyStatus.EXPIRED;
                dirty = true;
                audit.record("bounty_expire", SYSTEM_ISSUER, "", r.targetName, r.targetUuid, "SUCCESS", r.id);
            }
        }
        if (dirty) ctx.bounties().write(data);
    }
}
