/*
 * Runs the prison escape mechanics: prisoners dig through tunnel blocks in their own cell, bribe
 * guards or bribe posts to have their cell door unlocked, or walk out wearing a guard uniform, and
 * guards inspect cells to find tunnels, jammed locks and contraband. The collaborating services
 * are wired in after construction through the use* setters, and each is null-checked, so a missing
 * one only drops that effect. Tunnel records live in the escape store, which is read fresh and
 * written back through the context. Pending bribe offers and blend deadlines live only in memory
 * maps keyed by UUID string. tick() must run periodically to resolve blends, drop expired offers
 * and prune the store, while notable events go to dispatch as ESCAPE notices and to the audit log.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.CurrencyProvider;
import com.evmevex.straja.application.port.out.InventoryView;
import com.evmevex.straja.application.port.out.ItemView;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.application.port.out.RollSource;
import com.evmevex.straja.application.port.out.WorldGateway;
import com.evmevex.straja.domain.model.Cell;
import com.evmevex.straja.domain.model.EscapeStore;
import com.evmevex.straja.domain.model.ManhuntRecord;
import com.evmevex.straja.domain.model.PrisonStore;
import com.evmevex.straja.domain.model.PrisonerRegisterRecord;
import com.evmevex.straja.domain.model.PrisonerStatus;
import com.evmevex.straja.domain.model.Sentence;
import com.evmevex.straja.domain.model.SetupData;
import com.evmevex.straja.domain.model.TunnelRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EscapeService {
    private final StrajaContext ctx;
    private final PlayerService players;
    private final AuditService audit;
    /**
     * Null until the matching use* setter runs; every use below is guarded, so an unwired service
     * just skips its step.
     */
    private PrisonService prison;
    private CustodyService custody;
    private DispatchService dispatch;
    private ManhuntService manhunts;
    private CorruptionService corruptions;
    private PrisonJobService jobs;
    private RollSource rolls = RollSource.system();
    /**
     * Prisoner UUID mapped to the epoch millis when the uniform grace ends; entries leave through
     * suppressBreach after expiry or through tick.
     */
    private final Map<String, Long> blended = new HashMap<>();
    /**
     * Keyed by guard UUID, so a guard can hold at most one pending offer; the record carries the
     * prisoner and the expiry time.
     */
    private final Map<String, BribeOffer> offers = new HashMap<>();

    private record BribeOffer(String prisonerUuid, String prisonerName, String guardUuid, long expiresAt) {}

    public EscapeService(StrajaContext ctx, PlayerService players, AuditService audit) {
        this.ctx = ctx;
        this.players = players;
        this.audit = audit;
    }

    public void usePrison(PrisonService prison) { this.prison = prison; }
    public void useCustody(CustodyService custody) { this.custody = custody; }
    public void useDispatch(DispatchService dispatch) { this.dispatch = dispatch; }

    public void useManhunts(ManhuntService manhunts) { this.manhunts = manhunts; }

    public void useCorruptions(CorruptionService corruptions) { this.corruptions = corruptions; }

    public void useRolls(RollSource rolls) { this.rolls = rolls == null ? RollSource.system() : rolls; }

    public void useJobs(PrisonJobService jobs) { this.jobs = jobs; }

    /**
     * Each call reads a fresh copy and runs ensure() on it before use, so a caller must write back
     * the same instance it changed.
     */
    private EscapeStore store() { EscapeStore data = ctx.escapes().read(); data.ensure(); return data; }
    private long now() { return ctx.clock().nowMillis(); }
    /**
     * Yields an empty string instead of null, so map keys and audit fields are never null.
     */
    private static String uuidOf(PlayerGateway p) { return p == null || p.uuid() == null ? "" : p.uuid().toString(); }

    /**
     * Returns true when the swing was taken as a dig attempt, including refused or cooled-down
     * ones, and false when it is not a tunnel dig. A dig counts only on an allowed block inside a
     * cell, by a player who is IN_CELL and whose active sentence names that same cell.
     */
    public boolean onDigSwing(PlayerGateway player, String dimension, int x, int y, int z) {
        if (player == null || player.uuid() == null || !ctx.policies().prisonEnabled) return false;
        WorldGateway.BlockInfo block = ctx.world().blockAt(dimension, x, y, z);
        if (block == null || !isTunnelBlock(block.id())) return false;
        Cell cell = cellAt(dimension, x, y, z);
        if (cell == null) return false;
        PrisonerRegisterRecord rec = ctx.prisonerRegister().read().prisoner(uuidOf(player));
        if (rec == null || rec.status != PrisonerStatus.IN_CELL) return false;
        Sentence sentence = ctx.prison().read().activeSentenceFor(uuidOf(player));
        if (sentence == null || !cell.id.equals(sentence.cellId)) return false; // gaura nu e din celula lui
        // A custody block still consumes the swing but adds no progress.
        if (custody != null && custody.actionBlocked(player, "dig")) return true;
        // Any on-duty guard within the detect radius of the cell door stops the digging.
        if (guardNear(dimension, cell.doorX, cell.doorY, cell.doorZ)) {
            player.refuse("straja.escape.dig_guard", "straja.remedy.wait");
            return true;
        }
        EscapeStore data = store();
        TunnelRecord t = data.at(dimension, x, y, z);
        // An already opened tunnel only gets a hint and is not advanced further.
        if (t != null && t.progress >= t.required) { player.tell("§7Gaura e deschisă — strecoară-te."); return true; }
        // A new record is added to the loaded store, but it is persisted only by the write below.
        if (t == null) {
            t = new TunnelRecord();
            t.id = data.nextTunnelId();
            t.cellId = cell.id;
            t.dimension = dimension;
            t.x = x; t.y = y; t.z = z;
            t.diggerUuid = uuidOf(player);
            t.diggerName = player.name();
            // At least one click is required even if the policy is zero or negative.
            t.required = Math.max(1, ctx.policies().escapeDigClicks);
            t.startedAt = now();
            data.tunnels.add(t);
        }
        // A negative cooldown counts as zero. Example: with a cooldown of 1500 ms and the last dig
        // at 10000, a swing at 11000 gives 1000 < 1500, so it is consumed without progress. A new
        // record has lastDigAt 0 and passes.
        if (now() - t.lastDigAt < Math.max(0, ctx.policies().escapeDigCooldownMs)) return true;
        t.lastDigAt = now();
        t.progress++;
        // Progress is saved before the block is removed, so the record already counts as open.
        ctx.escapes().write(data);
        // Example: with required 3, the first two swings show 1/3 and 2/3 on the action bar, and
        // the third removes the block and raises a notice with source id tunnel:<id>.
        if (t.progress >= t.required) {
            ctx.world().removeBlock(dimension, x, y, z);
            player.tell("§aBlocul cedează — tunelul e deschis.");
            notice("tunnel:" + t.id, "Zgomot de săpat la celula " + cell.id, "săpături auzite în blocul de detenție",
                    dimension, x, y, z, "celula " + cell.id, t.diggerUuid, t.diggerName);
        } else {
            player.actionbar("Sapi… " + t.progress + "/" + t.required);
        }
        // Each counted swing is audited with its progress, including the one that opens the
        // tunnel.
        audit.record("prison_break", player.name(), uuidOf(player), cell.id, "", "SUCCESS",
                "dig " + t.progress + "/" + t.required);
        return true;
    }

    /**
     * A null allow-list or a null block id never matches.
     */
    private boolean isTunnelBlock(String id) {
        List<String> allowed = ctx.policies().escapeTunnelBlocks;
        return allowed != null && id != null && allowed.contains(id);
    }

    /**
     * Returns the first cell in store order whose dimension matches and whose bounds contain the
     * point.
     */
    private Cell cellAt(String dimension, int x, int y, int z) {
        for (Cell cell : ctx.prison().read().cells) {
            if (cell != null && cell.dimension.equals(dimension) && cell.contains(x, y, z)) return cell;
        }
        return null;
    }

    /**
     * A player with rank above zero who places a block on a started tunnel deletes its whole
     * record, so any later dig there starts again from zero. Untouched records (progress 0) and
     * rankless players get false and the record stays.
     */
    public boolean onBlockPlaced(PlayerGateway player, String dimension, int x, int y, int z) {
        EscapeStore data = store();
        TunnelRecord t = data.at(dimension, x, y, z);
        if (t == null || t.progress <= 0) return false;
        if (player == null || players.state(player).rank <= 0) return false;
        data.tunnels.remove(t);
        ctx.escapes().write(data);
        player.tell("§7Ai acoperit tunelul de la celula " + t.cellId + ".");
        audit.record("prison_cell_create", player.name(), uuidOf(player), t.cellId, t.diggerUuid, "SUCCESS", "tunnel_filled");
        return true;
    }

    /**
     * Checks that the prisoner is jailed, is not custody-blocked and has a resolvable cell. A
     * prisoner standing inside a bribe post pays there; otherwise an offer goes to the nearest
     * on-duty guard within bribeRadius.
     */
    public synchronized boolean bribe(PlayerGateway prisoner) {
        if (prisoner == null || prisoner.uuid() == null) return false;
        PrisonerRegisterRecord rec = ctx.prisonerRegister().read().prisoner(uuidOf(prisoner));
        if (rec == null || rec.status != PrisonerStatus.IN_CELL) {
            prisoner.refuse("straja.escape.bribe_not_jailed", "straja.remedy.wait"); return false;
        }
        if (custody != null && custody.actionBlocked(prisoner, "bribe")) return false;
        if (!unlockable(uuidOf(prisoner))) { prisoner.refuse("straja.escape.bribe_no_cell", "straja.remedy.wait"); return false; }
        SetupData.BribePost post = postAt(prisoner);
        if (post != null) return bribePost(prisoner, post, rec);
        return bribeOffer(prisoner);
    }

    /**
     * Returns the first post, in map iteration order, whose area contains the player's position.
     */
    private SetupData.BribePost postAt(PlayerGateway p) {
        Map<String, SetupData.BribePost> posts = ctx.setup().read().bribePosts;
        if (posts == null) return null;
        for (SetupData.BribePost post : posts.values()) {
            if (post != null && post.contains(p.dimension(), p.x(), p.y(), p.z())) return post;
        }
        return null;
    }

    private boolean bribePost(PlayerGateway prisoner, SetupData.BribePost post, PrisonerRegisterRecord rec) {
        // The post's own price wins when positive, otherwise the policy price, with a floor of 1.
        // Example: post price 0 and policy 250 give 250; both 0 give 1.
        int price = Math.max(1, post.price > 0 ? post.price : ctx.policies().bribePostPrice);
        CurrencyProvider.Withdrawal pay = ctx.currency().withdraw(prisoner, price);
        // The withdrawal must succeed and remove the full price; the money goes to no one.
        if (!pay.ok() || pay.removed() < price) {
            prisoner.refuse("straja.escape.bribe_funds", "straja.remedy.debt_release", price);
            return false;
        }
        if (prison != null) prison.bribeUnlock(prisoner.uuid().toString(), ctx.policies().bribeDoorOpenSeconds);
        prisoner.tell("§6Postul " + post.id + " a luat " + price + " B — ușa e deschisă o clipă. Du-te.");
        audit.record("prison_break", prisoner.name(), uuidOf(prisoner), post.id, "", "SUCCESS", "bribe_post price=" + price);
        // A witness is any other on-duty guard within the detect radius (at least 1) of the post's
        // position; only then is a notice raised.
        if (witnessNear(prisoner, null, post.x, post.y, post.z, Math.max(1, ctx.policies().manhuntGuardDetectRadius))) {
            notice("bribe:" + post.id + ":" + uuidOf(prisoner), "Mită la postul " + post.id,
                    "un străjer a văzut plata", post.dimension, post.x, post.y, post.z, post.id, uuidOf(prisoner), prisoner.name());
        }
        return true;
    }

    /**
     * Fails with a travel remedy when no on-duty guard is close enough.
     */
    private boolean bribeOffer(PlayerGateway prisoner) {
        PlayerGateway guard = nearestGuard(prisoner, ctx.policies().bribeRadius);
        if (guard == null) { prisoner.refuse("straja.escape.bribe_none", "straja.remedy.travel"); return false; }
        return createOffer(prisoner, guard);
    }

    /**
     * Same eligibility checks as bribe, but the guard is named by the caller and must only be on
     * duty; no distance is checked here.
     */
    public synchronized boolean bribeAt(PlayerGateway prisoner, PlayerGateway guard) {
        if (prisoner == null || prisoner.uuid() == null || guard == null || guard.uuid() == null) return false;
        PrisonerRegisterRecord rec = ctx.prisonerRegister().read().prisoner(uuidOf(prisoner));
        if (rec == null || rec.status != PrisonerStatus.IN_CELL) {
            prisoner.refuse("straja.escape.bribe_not_jailed", "straja.remedy.wait"); return false;
        }
        if (custody != null && custody.actionBlocked(prisoner, "bribe")) return false;
        if (!unlockable(uuidOf(prisoner))) { prisoner.refuse("straja.escape.bribe_no_cell", "straja.remedy.wait"); return false; }
        if (!players.isOnDutyGuard(guard)) { prisoner.refuse("straja.escape.bribe_none", "straja.remedy.travel"); return false; }
        return createOffer(prisoner, guard);
    }

    /**
     * One open offer per guard. The offer lasts bribeOfferMs with a 5000 ms floor, so a policy of
     * 3000 gives 5 seconds, and that is also the lifetime of the links and the seconds figure sent
     * to the guard.
     */
    private boolean createOffer(PlayerGateway prisoner, PlayerGateway guard) {
        String gkey = uuidOf(guard);
        if (offers.containsKey(gkey)) { prisoner.refuse("straja.escape.bribe_busy", "straja.remedy.wait"); return false; }
        if (!unlockable(uuidOf(prisoner))) { prisoner.refuse("straja.escape.bribe_no_cell", "straja.remedy.wait"); return false; }
        // The price shown to the guard is the policy bribePostPrice, which is the same amount
        // bribeAnswer charges.
        offers.put(gkey, new BribeOffer(uuidOf(prisoner), prisoner.name(), gkey, now() + Math.max(5000, ctx.policies().bribeOfferMs)));
        prisoner.tell("§6Ai oferit mită lui " + guard.name() + " — așteaptă răspunsul.");
        guard.tellAction("straja.escape.bribe_offer", List.of(
                new PlayerGateway.ActionLink("Acceptă", "bribe-accept", Math.max(5000, ctx.policies().bribeOfferMs)),
                new PlayerGateway.ActionLink("Refuză", "bribe-decline", Math.max(5000, ctx.policies().bribeOfferMs))
        ), prisoner.name(), Math.max(1, ctx.policies().bribePostPrice), Math.max(5000, ctx.policies().bribeOfferMs)/1000);
        return true;
    }

    /**
     * Results of an NPC bribe: paid with or without a witness, turned down and reported, rejected
     * before any deal, or ignored because of bad input.
     */
    public enum NpcBribeOutcome { ACCEPTED_UNSEEN, ACCEPTED_SEEN, DECLINED_REPORTED, REFUSED, IGNORED }

    // Determinist pe entitate: hash-ul UUID-ului da un procent 0..99.
    public static boolean corruptible(String entityUuid, double acceptPercent) {
        // floorMod keeps negative hash codes in 0..99, and the percent is clamped to 0..100, so 0
        // never accepts and 100 accepts every non-blank UUID. Example: percentile 37 passes with
        // 40 and fails with 37.
        if (entityUuid == null || entityUuid.isBlank()) return false;
        int percentile = Math.floorMod(entityUuid.hashCode(), 100);
        return percentile < Math.max(0.0, Math.min(100.0, acceptPercent));
    }

    /**
     * Whether the NPC takes the bribe is decided by the caller and passed in; this method only
     * applies the outcome.
     */
    public synchronized NpcBribeOutcome bribeNpc(PlayerGateway prisoner, String npcUuid, String npcName, boolean corruptible) {
        if (prisoner == null || prisoner.uuid() == null || npcUuid == null || npcUuid.isBlank()) return NpcBribeOutcome.IGNORED;
        PrisonerRegisterRecord rec = ctx.prisonerRegister().read().prisoner(uuidOf(prisoner));
        if (rec == null || rec.status != PrisonerStatus.IN_CELL) {
            prisoner.refuse("straja.escape.bribe_not_jailed", "straja.remedy.wait"); return NpcBribeOutcome.REFUSED;
        }
        if (custody != null && custody.actionBlocked(prisoner, "bribe")) return NpcBribeOutcome.REFUSED;
        if (!unlockable(uuidOf(prisoner))) { prisoner.refuse("straja.escape.bribe_no_cell", "straja.remedy.wait"); return NpcBribeOutcome.REFUSED; }
        String name = npcName == null || npcName.isBlank() ? "oficerul" : npcName;

        // An honest NPC takes no money and reports the attempt at the prisoner's position.
        if (!corruptible) {
            prisoner.tell("§c" + name + " a refuzat mita — ești raportat.");
            notice("bribe:" + npcUuid + ":" + uuidOf(prisoner), "Tentativă de mită: " + prisoner.name(),
                    "oficerul a refuzat și a raportat", prisoner.dimension(), prisoner.x(), prisoner.y(), prisoner.z(),
                    "penitenciar", uuidOf(prisoner), prisoner.name());
            audit.record("prison_break", prisoner.name(), uuidOf(prisoner), name, npcUuid, "REFUSED", "bribe_declined");
            return NpcBribeOutcome.DECLINED_REPORTED;
        }

        // Pays the policy price with no deposit to anyone, then unlocks the door for
        // bribeDoorOpenSeconds.
        int price = Math.max(1, ctx.policies().bribePostPrice);
        CurrencyProvider.Withdrawal pay = ctx.currency().withdraw(prisoner, price);
        if (!pay.ok() || pay.removed() < price) {
            prisoner.refuse("straja.escape.bribe_funds", "straja.remedy.wait", price);
            return NpcBribeOutcome.REFUSED;
        }
        if (prison != null) prison.bribeUnlock(uuidOf(prisoner), ctx.policies().bribeDoorOpenSeconds);
        prisoner.tell("§6" + name + " a luat " + price + " B — ușa celulei s-a deschis. Du-te.");
        audit.record("prison_break", prisoner.name(), uuidOf(prisoner), name, npcUuid, "SUCCESS", "bribe_accepted corrupt_guard price=" + price);
        // Only the prisoner is excluded, because the NPC is not among the online players; the
        // radius is corruptionWitnessRadius with a floor of 1.
        boolean witnessed = witnessNear(prisoner, null, prisoner.x(), prisoner.y(), prisoner.z(),
                Math.max(1.0, ctx.policies().corruptionWitnessRadius));
        // The corruption record gets the witness flag whether or not a notice follows.
        if (corruptions != null) corruptions.recordBribe(npcUuid, name, prisoner, price, witnessed);
        if (witnessed) {
            notice("bribe:" + npcUuid + ":" + uuidOf(prisoner), "Mită prinsă: " + prisoner.name() + " ↔ " + name,
                    "un al doilea străjer a văzut schimbul", prisoner.dimension(), prisoner.x(), prisoner.y(), prisoner.z(),
                    "penitenciar", uuidOf(prisoner), prisoner.name());
            return NpcBribeOutcome.ACCEPTED_SEEN;
        }
        return NpcBribeOutcome.ACCEPTED_UNSEEN;
    }

    public synchronized boolean pendingBribeFor(String guardUuid) {
        // A blank or null guard id gives false; an expired offer still in the map also gives false
        // until tick sweeps it.
        BribeOffer offer = guardUuid == null || guardUuid.isBlank() ? null : offers.get(guardUuid);
        return offer != null && now() <= offer.expiresAt;
    }

    public synchronized boolean bribeAnswer(PlayerGateway guard, boolean accept) {
        if (guard == null || guard.uuid() == null) return false;
        // The offer is removed before anything else, so any answer consumes it, even one that
        // fails later.
        BribeOffer offer = offers.remove(guard.uuid().toString());
        if (offer == null || now() > offer.expiresAt) { guard.refuse("straja.escape.bribe_expired", "straja.remedy.wait"); return false; }
        PlayerGateway prisoner = onlineByUuid(offer.prisonerUuid);
        int price = Math.max(1, ctx.policies().bribePostPrice);
        // A decline reports the attempt at the guard's position even when the prisoner is offline,
        // and counts as handled.
        if (!accept) {
            if (prisoner != null) prisoner.tell("§c" + guard.name() + " a refuzat mita — ești raportat.");
            notice("bribe:" + offer.guardUuid + ":" + offer.prisonerUuid, "Tentativă de mită: " + offer.prisonerName,
                    "străjerul a refuzat și a raportat", guard.dimension(), guard.x(), guard.y(), guard.z(), "penitenciar", offer.prisonerUuid, offer.prisonerName);
            audit.record("prison_break", offer.prisonerName, offer.prisonerUuid, guard.name(), offer.guardUuid, "REFUSED", "bribe_declined");
            return true;
        }
        // Accepting needs the prisoner online, since the money is withdrawn from their live
        // gateway.
        if (prisoner == null) { guard.refuse("straja.common.target_offline", "straja.remedy.wait"); return false; }
        if (!unlockable(offer.prisonerUuid)) { guard.refuse("straja.escape.bribe_no_cell", "straja.remedy.wait"); return false; }
        // Money moves only if the prisoner's withdrawal covers the full price; then the same
        // amount is deposited to the guard with a bribe reference.
        CurrencyProvider.Withdrawal pay = ctx.currency().withdraw(prisoner, price);
        if (!pay.ok() || pay.removed() < price) {
            guard.refuse("straja.escape.bribe_funds", "straja.remedy.wait", price);
            if (prisoner != null) prisoner.tell("§cPlata a picat — banca a refuzat retragerea.");
            return false;
        }
        ctx.currency().deposit(guard, price, "bribe:" + offer.prisonerUuid + ":" + offer.guardUuid);
        if (prison != null) prison.bribeUnlock(offer.prisonerUuid, ctx.policies().bribeDoorOpenSeconds);
        guard.tell("§6Ai luat " + price + " B — ușa celulei s-a deschis.");
        prisoner.tell("§6Străjerul a luat mita — ușa e deschisă o clipă. Du-te.");
        audit.record("prison_break", offer.prisonerName, offer.prisonerUuid, guard.name(), offer.guardUuid, "SUCCESS", "bribe_accepted corrupt_guard price=" + price);
        // Both parties are excluded, so only a third on-duty guard near the guard counts as a
        // witness.
        boolean witnessed = witnessNear(guard, prisoner, guard.x(), guard.y(), guard.z(),
                Math.max(1.0, ctx.policies().corruptionWitnessRadius));
        if (corruptions != null) corruptions.recordBribe(guard, prisoner, price, witnessed);
        if (witnessed) {
            notice("bribe:" + offer.guardUuid + ":" + offer.prisonerUuid, "Mită prinsă: " + offer.prisonerName + " ↔ " + guard.name(),
                    "un al doilea străjer a văzut schimbul", guard.dimension(), guard.x(), guard.y(), guard.z(),
                    "penitenciar", offer.prisonerUuid, offer.prisonerName);
        }
        return true;
    }

    private boolean unlockable(String prisonerUuid) {
        // Needs an active sentence whose non-blank cell id still resolves to a cell in the prison
        // store.
        Sentence sentence = ctx.prison().read().activeSentenceFor(prisonerUuid);
        return sentence != null && !sentence.cellId.isBlank() && ctx.prison().read().cell(sentence.cellId) != null;
    }

    /**
     * Compares squared distances against radius squared. Example: radius 8 gives a bound of 64,
     * and a guard at distance 5 (25) beats one at 7 (49). With <=, a later guard wins a tie.
     * Guards in another dimension and the player themself are skipped.
     */
    private PlayerGateway nearestGuard(PlayerGateway near, double radius) {
        PlayerGateway best = null;
        double bestD = radius * radius;
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p == null || samePlayer(p, near) || !players.isOnDutyGuard(p) || !p.dimension().equals(near.dimension())) continue;
            double dx = p.x() - near.x(), dy = p.y() - near.y(), dz = p.z() - near.z();
            double d = dx * dx + dy * dy + dz * dz;
            if (d <= bestD) { bestD = d; best = p; }
        }
        return best;
    }

    // Un strajer de serviciu aflat in raza, altul decat cei doi din tranzactie.
    private boolean witnessNear(PlayerGateway a, PlayerGateway exclude, double x, double y, double z, double radius) {
        // The dimension is taken from player a, while the distance is measured from the given
        // point; it returns on the first guard found.
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p == null || samePlayer(p, a) || samePlayer(p, exclude) || !players.isOnDutyGuard(p)
                    || !p.dimension().equals(a.dimension())) continue;
            double dx = p.x() - x, dy = p.y() - y, dz = p.z() - z;
            if (dx * dx + dy * dy + dz * dz <= radius * radius) return true;
        }
        return false;
    }

    private static boolean samePlayer(PlayerGateway a, PlayerGateway b) {
        // Same reference, or both non-null with equal non-null UUIDs; a null on either side
        // matches only when both are null.
        return a == b || (a != null && b != null && a.uuid() != null && a.uuid().equals(b.uuid()));
    }

    // Evadare prin blend: un detinut care poarta uniforma primeste un ragaz in
    // care iesirea din celula nu e semnalata; tick-ul decide ce urmeaza.
    public boolean suppressBreach(PlayerGateway prisoner, Sentence sentence) {
        // Returns true while the prisoner's cell exit should go unreported. The first call with a
        // uniform starts a grace of blendGraceSeconds (floor 1), so 30 gives now + 30000 ms. Later
        // calls return true until that time. The first call at or after expiry removes the entry
        // and returns false. The uniform is not checked again once the grace has started.
        if (prisoner == null || prisoner.uuid() == null || sentence == null) return false;
        PrisonerRegisterRecord rec = ctx.prisonerRegister().read().prisoner(uuidOf(prisoner));
        if (rec == null || rec.status != PrisonerStatus.IN_CELL) return false;
        String key = uuidOf(prisoner);
        Long expiry = blended.get(key);
        if (expiry != null) {
            if (now() < expiry) return true;
            blended.remove(key);
            return false;
        }
        if (!carriesUniform(prisoner)) return false;
        blended.put(key, now() + Math.max(1, ctx.policies().blendGraceSeconds) * 1000L);
        prisoner.tell("§6Uniforma te acoperă — patrulele încă trec pe lângă tine. Du-te departe.");
        audit.record("prison_break", prisoner.name(), key, sentence.id, "", "SUCCESS", "blend_walkout");
        return true;
    }

    private boolean carriesUniform(PlayerGateway p) {
        // Only the guard uniform item id counts; a null inventory means no uniform.
        InventoryView inv = p.inventory();
        return inv != null && inv.contains("straja:guard_uniform");
    }

    /**
     * Synchronized with the bribe methods because it sweeps the same in-memory maps. It resolves
     * blends first, then drops expired offers, then prunes the store.
     */
    public synchronized void tick() {
        if (!blended.isEmpty()) {
            Iterator<Map.Entry<String, Long>> it = blended.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> entry = it.next();
                PlayerGateway p = onlineByUuid(entry.getKey());
                // Offline blenders keep their entry; their deadline keeps running and is resolved
                // once they are online again.
                if (p == null) continue;
                // Returning to their own cell ends the blend quietly, with no fugitive flag.
                if (backInside(entry.getKey(), p)) {
                    it.remove();
                    p.tell("§7Te-ai strecurat înapoi — patrulele încă trec pe lângă tine.");
                    continue;
                }
                // Here the detect radius has no floor. Being spotted removes the uniform, flags
                // the prisoner as a fugitive and opens a manhunt at their position.
                PlayerGateway detected = nearestGuard(p, ctx.policies().manhuntGuardDetectRadius);
                if (detected != null) {
                    it.remove();
                    confiscateUniform(p);
                    if (prison != null) prison.flagFugitive(entry.getKey(), p, "blend_detected");
                    p.tell("§c" + detected.name() + " te-a reperat sub uniformă — ești căutat.");
                    detected.tell("§6Ai reperat un deținut sub uniformă — " + p.name() + " e căutat acum.");
                    openHunt(p, "penitenciar");
                    continue;
                }
                // If the grace ran out with no one spotting them, the prisoner is flagged as a
                // fugitive for blend_out.
                if (now() >= entry.getValue()) {
                    it.remove();
                    if (prison != null) prison.flagFugitive(entry.getKey(), p, "blend_out");
                }
            }
        }
        if (!offers.isEmpty()) {
            // Removing through the values iterator also removes the entry from the map.
            Iterator<BribeOffer> it = offers.values().iterator();
            while (it.hasNext()) if (now() > it.next().expiresAt) it.remove();
        }
        EscapeStore data = store();
        // prune reports whether anything was dropped, so the store is written only when it
        // changed.
        if (data.prune(ctx.policies().escapeRetentionLimit)) ctx.escapes().write(data);
    }

    private boolean backInside(String prisonerUuid, PlayerGateway p) {
        // False without an active sentence or cell; otherwise the player must be inside that
        // cell's bounds in the same dimension.
        Sentence sentence = ctx.prison().read().activeSentenceFor(prisonerUuid);
        if (sentence == null || sentence.cellId.isBlank()) return false;
        Cell cell = ctx.prison().read().cell(sentence.cellId);
        return cell != null && cell.dimension.equals(p.dimension()) && cell.contains(p.x(), p.y(), p.z());
    }

    private void confiscateUniform(PlayerGateway p) {
        InventoryView inv = p.inventory();
        if (inv == null) return;
        // Every slot holding a uniform stack is emptied, not only the first one.
        for (int i = 0; i < inv.slots(); i++) {
            ItemView stack = inv.stackAt(i);
            if (stack != null && "straja:guard_uniform".equals(stack.id())) inv.extract(i, stack.count());
        }
    }

    /**
     * Opens a hunt for a single runner marked as a former prisoner, keyed by escape:<uuid>.
     */
    private void openHunt(PlayerGateway runner, String detail) {
        if (manhunts == null || runner == null) return;
        ManhuntRecord.Runner r = new ManhuntRecord.Runner();
        r.uuid = uuidOf(runner);
        r.name = runner.name();
        r.wasPrisoner = true;
        manhunts.begin(List.of(r), runner.dimension(), runner.x(), runner.y(), runner.z(), detail, "escape:" + r.uuid);
    }

    /**
     * Only on-duty guards can inspect. It targets the cell whose door is nearest within
     * inspectionRadius (floor 1).
     */
    public synchronized boolean inspect(PlayerGateway guard) {
        if (guard == null || !players.isOnDutyGuard(guard)) { if (guard != null) guard.refuse("straja.incident.work_rank", "straja.remedy.duty"); return false; }
        Cell cell = nearestCell(guard, Math.max(1.0, ctx.policies().inspectionRadius));
        if (cell == null) { guard.refuse("straja.escape.inspect_far", "straja.remedy.travel"); return false; }
        EscapeStore data = store();
        List<TunnelRecord> tunnels = data.inCell(cell.id);
        boolean found = false;
        for (TunnelRecord t : tunnels) {
            // Records with no progress are not treated as findings.
            if (t.progress <= 0) continue;
            found = true;
            // discoveredAt makes the penalties one-time per tunnel, and later inspections only
            // report it. Example: a penalty of 15 minutes extends the sentence by 900000 ms.
            if (t.discoveredAt == 0L) {
                t.discoveredAt = now();
                // penalizare: pedeapsa prelungita si standing-ul scazut
                if (prison != null && !t.diggerUuid.isBlank()) {
                    prison.extendSentence(t.diggerUuid, Math.max(1, ctx.policies().tunnelFoundPenaltyMinutes) * 60_000L, "tunnel_found");
                }
                if (jobs != null && !t.diggerUuid.isBlank()) {
                    jobs.penalizeStanding(t.diggerUuid, Math.max(0, ctx.policies().standingTunnelPenalty), "tunnel_found");
                }
                notice("tunnel_found:" + t.id, "Tunel găsit la celula " + cell.id, "inspecția lui " + guard.name(),
                        t.dimension, t.x + 0.5, t.y + 0.5, t.z + 0.5, "celula " + cell.id, t.diggerUuid, t.diggerName);
            }
            guard.tell("§cSăpături la " + cell.id + " (x:" + t.x + " y:" + t.y + " z:" + t.z + ") — " + t.progress + "/" + t.required + (t.progress >= t.required ? " DESCHIS" : ""));
        }
        // A lock still jammed counts as a finding; the standing penalty is applied on each
        // inspection that finds it jammed.
        if (cell.jammedUntil > now()) {
            found = true;
            guard.tell("§cBroasca celulei " + cell.id + " a fost forțată și s-a gripat" + (cell.jammedByName.isBlank() ? "" : " — autor: " + cell.jammedByName) + ".");
            if (jobs != null && !cell.jammedByUuid.isBlank()) {
                jobs.penalizeStanding(cell.jammedByUuid, Math.max(0, ctx.policies().standingJamPenalty), "lock_jam");
            }
        }
        // Contraband is searched only on the cell's assigned occupant, and only if they are
        // online.
        PrisonStore.Assignment assignment = ctx.prison().read().assignments.get(cell.id);
        if (assignment != null && !assignment.targetUuid.isBlank()) {
            PlayerGateway occupant = onlineByUuid(assignment.targetUuid);
            if (occupant != null) {
                int taken = confiscateContraband(guard, occupant);
                if (taken > 0) {
                    found = true;
                    guard.tell("§6Confiscat " + taken + " obiecte de la " + occupant.name() + ".");
                    occupant.tell("§cPercheziție — ți s-au confiscat uneltele de evadare.");
                    notice("contraband:" + cell.id + ":" + assignment.targetUuid, "Contrabandă la celula " + cell.id,
                            "inspecția lui " + guard.name(), guard.dimension(), guard.x(), guard.y(), guard.z(), "celula " + cell.id, assignment.targetUuid, occupant.name());
                }
            }
        }
        // The store is written only when something was found, which persists the new discoveredAt
        // stamps.
        if (!found) guard.tell("§7Celula " + cell.id + " e curată — nimic găsit."); else ctx.escapes().write(data);
        // The inspection is credited to the guard's job even when the cell is clean.
        if (jobs != null) jobs.completeInspection(guard, cell.id);
        audit.record("prison_cell_create", guard.name(), uuidOf(guard), cell.id, "", "SUCCESS", "inspect found=" + found);
        return true;
    }

    /**
     * Counts what the inventory actually handed over. Example: 3 picks and 16 rope in separate
     * slots give 19. An empty or missing list confiscates nothing.
     */
    private int confiscateContraband(PlayerGateway guard, PlayerGateway occupant) {
        List<String> list = ctx.policies().contrabandItems;
        if (list == null || list.isEmpty()) return 0;
        InventoryView inv = occupant.inventory();
        if (inv == null) return 0;
        int taken = 0;
        for (int i = 0; i < inv.slots(); i++) {
            ItemView stack = inv.stackAt(i);
            if (stack != null && list.contains(stack.id())) {
                ItemView removed = inv.extract(i, stack.count());
                taken += removed.count();
            }
        }
        return taken;
    }

    /**
     * Distance is measured to each cell's door, using the same squared nearest-within-radius rule
     * as nearestGuard.
     */
    private Cell nearestCell(PlayerGateway p, double radius) {
        Cell best = null;
        double bestD = radius * radius;
        for (Cell cell : ctx.prison().read().cells) {
            if (cell == null || !cell.dimension.equals(p.dimension())) continue;
            double dx = p.x() - cell.doorX, dy = p.y() - cell.doorY, dz = p.z() - cell.doorZ;
            double d = dx * dx + dy * dy + dz * dz;
            if (d <= bestD) { bestD = d; best = cell; }
        }
        return best;
    }

    // Definirea punctelor unde se poate cumpara o eliberare.
    public boolean postAdd(PlayerGateway admin, String id, int price, double radius, String name) {
        // The post is placed at the admin's position. Duplicate ids are refused, the price must be
        // at least 1 and the radius must be between 2 and 64 inclusive.
        if (admin == null || id == null || id.isBlank()) return false;
        SetupData data = ctx.setup().read();
        // A LinkedHashMap keeps posts in insertion order, which is the order postAt and postList
        // walk.
        if (data.bribePosts == null) data.bribePosts = new LinkedHashMap<>();
        if (data.bribePosts.containsKey(id)) { admin.refuse("straja.zone.exists", "straja.remedy.fix_retry", id); return false; }
        if (price < 1 || radius < 2 || radius > 64) { admin.refuse("straja.zone.radius_invalid", "straja.remedy.fix_retry"); return false; }
        SetupData.BribePost post = new SetupData.BribePost();
        post.id = id;
        post.name = name == null ? "" : name.trim();
        post.dimension = admin.dimension();
        post.x = admin.x(); post.y = admin.y(); post.z = admin.z();
        post.radius = radius; post.price = price;
        data.bribePosts.put(id, post);
        ctx.setup().write(data);
        admin.tell("Post coruptibil " + id + " declarat (" + price + " B, r=" + (int) radius + ").");
        audit.record("camp_spawn", admin.name(), uuidOf(admin), id, "", "SUCCESS", "bribe_post price=" + price);
        return true;
    }

    public boolean postRemove(PlayerGateway admin, String id) {
        if (admin == null) return false;
        SetupData data = ctx.setup().read();
        // A missing map or an unknown id is refused and nothing is written.
        if (data.bribePosts == null || data.bribePosts.remove(id) == null) {
            admin.refuse("straja.zone.unknown", "straja.remedy.fix_retry", id); return false;
        }
        ctx.setup().write(data);
        admin.tell("Post coruptibil " + id + " eliminat.");
        return true;
    }

    /**
     * Coordinates and radius are cut to whole numbers for display, and a blank name shows as a
     * dash.
     */
    public void postList(PlayerGateway admin) {
        if (admin == null) return;
        Map<String, SetupData.BribePost> posts = ctx.setup().read().bribePosts;
        if (posts == null || posts.isEmpty()) { admin.tell("Fără posturi coruptibile declarate."); return; }
        for (SetupData.BribePost post : posts.values()) {
            if (post == null) continue;
            admin.tell(post.id + " „" + (post.name.isBlank() ? "-" : post.name) + "” " + post.price + " B r=" + (int) post.radius
                    + " @ " + post.dimension + " x:" + (int) post.x + " y:" + (int) post.y + " z:" + (int) post.z);
        }
    }

    private boolean guardNear(String dimension, double x, double y, double z) {
        // Radius floor of 1; true on the first on-duty guard found in the same dimension.
        double radius = Math.max(1.0, ctx.policies().manhuntGuardDetectRadius);
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p == null || !dimension.equals(p.dimension()) || !players.isOnDutyGuard(p)) continue;
            double dx = p.x() - x, dy = p.y() - y, dz = p.z() - z;
            if (dx * dx + dy * dy + dz * dz <= radius * radius) return true;
        }
        return false;
    }

    /**
     * Every notice is raised under the ESCAPE category with fixed ROUTINE and ENLISTED values, and
     * nothing happens while dispatch is unwired.
     */
    void notice(String sourceId, String title, String detail, String dimension, double x, double y, double z,
                String place, String subjectUuid, String subjectName) {
        if (dispatch == null) return;
        dispatch.raise("ESCAPE", sourceId, title, detail, dimension, x, y, z, place, subjectUuid, subjectName,
                "", "ROUTINE", "ENLISTED");
    }

    /**
     * A linear scan of online players comparing UUID strings without regard to case; a blank id
     * finds no one.
     */
    private PlayerGateway onlineByUuid(String uuid) {
        if (uuid == null || uuid.isBlank()) return null;
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p != null && p.uuid() != null && uuid.equalsIgnoreCase(p.uuid().toString())) return p;
        }
        return null;
    }

    /**
     * Includes expired offers that tick has not swept yet.
     */
    public int pendingOffers() { return offers.size(); }

    /**
     * Only reads the deadline and never removes the entry; removal is left to suppressBreach and
     * tick.
     */
    public boolean isBlending(String uuid) {
        Long expiry = blended.get(uuid);
        return expiry != null && now() < expiry;
    }
}
