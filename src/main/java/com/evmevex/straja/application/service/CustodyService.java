package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.CustodyStore;

import java.util.Map;

/**
 * Cuffs and chains. A cuffed player is an entry in {@link CustodyStore#bound}: the holder's uuid
 * when a guard leads the chain, blank for cuffs put on by Straja itself (patrol, surrender). A
 * chain that a guard holds keeps its prisoner within reach ({@link #tick()}).
 */
public class CustodyService {

    /** Health at or below which a player counts as downed (one heart). */
    private static final double DOWNED_HEALTH = 2.0;
    private static final String SYSTEM_ISSUER = "Straja";

    private final StrajaContext ctx;
    private final PlayerService players;
    private final AuditService audit;
    private TransferService transfers;

    public CustodyService(StrajaContext ctx, PlayerService players, AuditService audit) {
        this.ctx = ctx;
        this.players = players;
        this.audit = audit;
    }

    public void useTransfers(TransferService transfers) { this.transfers = transfers; }

    /** Outcome of a cuffing; {@code reason} names the refusal. */
    public record ApplyResult(boolean ok, String reason) {}

    private static String uuidOf(PlayerGateway p) {
        return p == null || p.uuid() == null ? "" : p.uuid().toString();
    }

    /** Cuffs put on by Straja itself, with no guard holding the chain. */
    public synchronized ApplyResult applyCuffsSystem(PlayerGateway target, String reason) {
        return cuff(null, target, reason);
    }

    /** An on-duty guard cuffs the target and holds the chain. */
    public synchronized ApplyResult applyCuffsDirect(PlayerGateway officer, PlayerGateway target, String reason) {
        if (officer == null || officer.uuid() == null || !players.isOnDutyGuard(officer)) {
            return new ApplyResult(false, "not_on_duty");
        }
        if (uuidOf(officer).equals(uuidOf(target))) return new ApplyResult(false, "self");
        return cuff(officer, target, reason);
    }

    private ApplyResult cuff(PlayerGateway officer, PlayerGateway target, String reason) {
        if (target == null || target.uuid() == null) return new ApplyResult(false, "no_target");
        CustodyStore data = ctx.custody().read();
        String key = uuidOf(target);
        if (data.bound.containsKey(key)) return new ApplyResult(false, "already_cuffed");
        data.bound.put(key, uuidOf(officer));
        ctx.custody().write(data);
        target.tellKey("straja.custody.cuffed", officer == null ? SYSTEM_ISSUER : officer.name());
        audit.record("cuff_apply", officer == null ? SYSTEM_ISSUER : officer.name(), uuidOf(officer),
                target.name(), key, "SUCCESS", reason == null ? "" : reason);
        return new ApplyResult(true, "");
    }

    public boolean isCuffed(PlayerGateway player) {
        return player != null && player.uuid() != null && ctx.custody().read().bound.containsKey(uuidOf(player));
    }

    /** Knocked down: alive with one heart or less. */
    public boolean isDowned(PlayerGateway player) {
        return player != null && player.health() > 0 && player.health() <= DOWNED_HEALTH;
    }

    /** A cuffed player cannot act (dig, bribe); the player is told so. */
    public boolean actionBlocked(PlayerGateway player, String action) {
        if (!isCuffed(player)) return false;
        player.refuse("straja.custody.blocked", "straja.remedy.wait", action == null ? "" : action);
        return true;
    }

    /** Hands the chain of a cuffed prisoner to a new holder. */
    public synchronized boolean retether(PlayerGateway holder, PlayerGateway prisoner) {
        if (holder == null || holder.uuid() == null || prisoner == null || prisoner.uuid() == null) return false;
        String key = uuidOf(prisoner);
        CustodyStore data = ctx.custody().read();
        if (!data.bound.containsKey(key) || key.equals(uuidOf(holder))) return false;
        data.bound.put(key, uuidOf(holder));
        ctx.custody().write(data);
        audit.record("cuff_tether", holder.name(), uuidOf(holder), prisoner.name(), key, "SUCCESS", "retether");
        return true;
    }

    /**
     * Once a second, for each chain a guard holds with both ends online: a prisoner in another
     * dimension or beyond the chain's reach ({@code max(6, escortTetherRadius)}, as transfers
     * measure it) breaks the chain where {@link TransferService#distanceBreakAllowed} allows it,
     * and is otherwise brought back beside the holder.
     */
    public void tick() {
        double reach = Math.max(6.0, ctx.policies().escortTetherRadius);
        for (Map.Entry<String, String> chain : ctx.custody().read().bound.entrySet()) {
            PlayerGateway prisoner = ctx.server().findPlayer(chain.getKey());
            PlayerGateway holder = chain.getValue().isBlank() ? null : ctx.server().findPlayer(chain.getValue());
            if (prisoner == null || holder == null) continue;
            double dx = prisoner.x() - holder.x(), dy = prisoner.y() - holder.y(), dz = prisoner.z() - holder.z();
            if (prisoner.dimension().equals(holder.dimension()) && dx * dx + dy * dy + dz * dz <= reach * reach) continue;
            if (transfers == null || transfers.distanceBreakAllowed(chain.getKey())) {
                releaseChainSilently(chain.getKey());
                prisoner.tellKey("straja.custody.chain_broken", holder.name());
                holder.tellKey("straja.custody.chain_lost", prisoner.name());
                audit.record("cuff_tether", holder.name(), uuidOf(holder), prisoner.name(), chain.getKey(),
                        "SUCCESS", "chain_broken");
            } else {
                prisoner.teleport(holder.dimension(), holder.x(), holder.y(), holder.z());
            }
        }
    }

    /** Takes the cuffs off without telling anyone. */
    public void releaseChainSilently(PlayerGateway prisoner) {
        if (prisoner != null && prisoner.uuid() != null) releaseChainSilently(prisoner.uuid().toString());
    }

    public synchronized void releaseChainSilently(String prisonerUuid) {
        if (prisonerUuid == null) return;
        CustodyStore data = ctx.custody().read();
        if (data.bound.remove(prisonerUuid) != null) ctx.custody().write(data);
    }
}
