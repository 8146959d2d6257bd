package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.CurrencyProvider;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.Fine;
import com.evmevex.straja.domain.model.FineStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Fines owed by players: what is outstanding, paying it all at once, and its weight in prison days. */
public class FineService {

    /** Statuses in which a fine is still owed (an appealed fine is not payable until decided). */
    private static final Set<String> OUTSTANDING = Set.of("ISSUED", "ESCALATED", "DELIVERY_FAILED",
            "GRACE_AFTER_SENTENCE", "ARREST_PENDING", "PAYMENT_REVIEW");
    /** Fine amount (bronze) that weighs one day of prison. */
    private static final int AMOUNT_PER_DAY = 100;

    private final StrajaContext ctx;
    private final AuditService audit;

    public FineService(StrajaContext ctx, AuditService audit) {
        this.ctx = ctx;
        this.audit = audit;
    }

    /** Outcome of {@link #settleAllFor}: {@code total} owed, {@code settled} fines paid. */
    public record SettleResult(boolean ok, String reason, int total, int settled) {}

    public List<Fine> outstandingFor(PlayerGateway player) {
        List<Fine> out = new ArrayList<>();
        if (player == null || player.uuid() == null) return out;
        String key = player.uuid().toString();
        for (Fine f : ctx.fines().read().fines) {
            if (f != null && key.equals(f.targetUuid) && OUTSTANDING.contains(f.status)) out.add(f);
        }
        return out;
    }

    /**
     * Pays every outstanding fine from the player's money. Nothing owed is a success with zero
     * settled; a short purse takes nothing and fails with {@code insufficient_funds}.
     */
    public synchronized SettleResult settleAllFor(PlayerGateway player) {
        if (player == null || player.uuid() == null) return new SettleResult(false, "no_player", 0, 0);
        String key = player.uuid().toString();
        FineStore data = ctx.fines().read();
        List<Fine> owed = new ArrayList<>();
        int total = 0;
        for (Fine f : data.fines) {
            if (f != null && key.equals(f.targetUuid) && OUTSTANDING.contains(f.status)) {
                owed.add(f);
                total += Math.max(0, f.amount);
            }
        }
        if (owed.isEmpty()) return new SettleResult(true, "", 0, 0);
        if (total > 0) {
            CurrencyProvider.Withdrawal paid = ctx.currency().withdraw(player, total);
            if (!paid.ok() || paid.removed() < total) {
                // A partial withdrawal goes back, so a failed settlement costs nothing.
                if (paid.removed() > 0) {
                    ctx.currency().deposit(player, paid.removed(), "fine-refund:" + key + ":" + ctx.clock().nowMillis());
                }
                return new SettleResult(false, "insufficient_funds", total, 0);
            }
        }
        for (Fine f : owed) f.status = "PAID";
        ctx.fines().write(data);
        audit.record("fine_pay", player.name(), key, player.name(), key, "SUCCESS",
                "settled=" + owed.size() + " total=" + total);
        return new SettleResult(true, "", total, owed.size());
    }

    /** Prison days a fine of this amount weighs: one per started {@value #AMOUNT_PER_DAY} B. */
    public int sentenceDaysFor(int amount) {
        return amount <= 0 ? 0 : (amount + AMOUNT_PER_DAY - 1) / AMOUNT_PER_DAY;
    }
}
