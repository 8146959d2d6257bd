/*
 * Runs the prison labor side: paid work posts, item-for-labor trades between prisoners, IOU notes
 * and recurring cell inspection calls. A job click is checked against cooldown and item quotas,
 * then settle() takes the items from the inventory, credits labor account and standing in the
 * prisoner register, and records the run and cooldown in the job store. Trade offers live only in
 * the in-memory map until tradeAnswer claims one or tick() expires it; settleTrade then moves the
 * item and balance and logs the trade. Stores are read fresh for each operation and written back
 * whole. Inspection calls need useDispatch() first; until then tick() only expires offers.
 */
package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.InventoryView;
import com.evmevex.straja.application.port.out.ItemView;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.Cell;
import com.evmevex.straja.domain.model.DispatchCall;
import com.evmevex.straja.domain.model.ItemSpec;
import com.evmevex.straja.domain.model.JobDef;
import com.evmevex.straja.domain.model.JobStore;
import com.evmevex.straja.domain.model.PrisonStore;
import com.evmevex.straja.domain.model.PrisonerRegisterRecord;
import com.evmevex.straja.domain.model.PrisonerRegisterStore;
import com.evmevex.straja.domain.model.SetupData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Prison-life minigames: work posts paid into the labor account, item-for-labor
 * trading between prisoners, prisoner IOUs, and periodic cell inspection calls.
 */
public final class PrisonJobService {

    /**
     * In-memory offer from one seller to one buyer, kept until the buyer answers or it expires;
     * settleTrade rechecks the seller's hand against itemId and count.
     */
    private static final class PendingTrade {
        String buyerUuid = "";
        String buyerName = "";
        String itemId = "";
        String snbt = "";
        int count;
        int price;          // 0 = favor
        boolean favor;
        /**
         * Absolute millisecond deadline from now(); expiry checks use "now > expiresAt", so the
         * offer is still live at exactly that instant.
         */
        long expiresAt;
    }

    private final StrajaContext ctx;
    private final PlayerService players;
    private final AuditService audit;
    /**
     * Set after construction through useDispatch; while null, tick() skips inspections and
     * completeInspection does nothing.
     */
    private DispatchService dispatch;

    /**
     * Keyed by seller uuid, so a seller has at most one open offer and a new one replaces the old.
     * Several sellers may target the same buyer; tradeAnswer then takes whichever live entry the
     * HashMap yields first.
     */
    private final Map<String, PendingTrade> offers = new HashMap<>();
    /**
     * Empty means no inspection call is tracked; only one inspection call is tracked at a time.
     */
    private String openInspectionSourceId = "";   // == "inspect:" + cellId
    /**
     * Starts at 0, so the first tick with dispatch set and a positive interval raises a call at
     * once.
     */
    private long nextInspectionCallAt;

    public PrisonJobService(StrajaContext ctx, PlayerService players, AuditService audit) {
        this.ctx = ctx;
        this.players = players;
        this.audit = audit;
    }

    public void useDispatch(DispatchService dispatch) {
        this.dispatch = dispatch;
    }

    /**
     * Each caller gets a freshly read store that has been through normalize() before use.
     */
    private JobStore store() {
        JobStore s = ctx.jobs().read();
        s.normalize();
        return s;
    }

    /**
     * Re-parsed from the policy strings on every call; entries JobDef.parse returns null for are
     * skipped, so a malformed definition simply makes that job absent.
     */
    public List<JobDef> jobDefs() {
        List<JobDef> defs = new ArrayList<>();
        for (String raw : ctx.policies().jobDefs) {
            JobDef d = JobDef.parse(raw);
            if (d != null) defs.add(d);
        }
        return defs;
    }

    /**
     * Case-insensitive id match; if two definitions share an id ignoring case, the first in policy
     * order wins.
     */
    private JobDef jobDef(String jobId) {
        if (jobId == null) return null;
        for (JobDef d : jobDefs()) {
            if (d.id().equalsIgnoreCase(jobId)) return d;
        }
        return null;
    }

    private JobDef defForPost(SetupData.JobPost post) {
        return jobDef(post.jobId);
    }

    /* ---------------- admin: posts ---------------- */

    public void postAdd(PlayerGateway admin, String id, String jobId, double radius, String name) {
        // A blank post id and an unknown job give the same refusal.
        if (id == null || id.isBlank() || jobDef(jobId) == null) {
            admin.refuse("straja.jobpost.unknown_job", "straja.remedy.jobpost_job", jobId);
            return;
        }
        SetupData setup = ctx.setup().read();
        // Created lazily as a LinkedHashMap so listing and hit-testing follow insertion order.
        if (setup.jobPosts == null) setup.jobPosts = new LinkedHashMap<>();
        SetupData.JobPost post = new SetupData.JobPost();
        post.id = id;
        post.name = name == null ? "" : name;
        post.jobId = jobId;
        // The post is centred on the admin's current dimension and position; put() silently
        // replaces an existing post with the same id.
        post.dimension = admin.dimension();
        post.x = admin.x();
        post.y = admin.y();
        post.z = admin.z();
        post.radius = radius;
        setup.jobPosts.put(id, post);
        ctx.setup().write(setup);
        admin.tellKey("straja.jobpost.added", id, jobId);
        audit.record("camp_spawn", admin.name(), uuidOf(admin), id, "", "SUCCESS", "jobpost job=" + jobId);
    }

    public void postRemove(PlayerGateway admin, String id) {
        SetupData setup = ctx.setup().read();
        // remove() returning null means no post had that id, so nothing is written.
        if (setup.jobPosts == null || setup.jobPosts.remove(id) == null) {
            admin.refuse("straja.jobpost.unknown", "straja.remedy.fix_retry", id);
            return;
        }
        ctx.setup().write(setup);
        admin.tellKey("straja.jobpost.removed", id);
    }

    public void postList(PlayerGateway admin) {
        SetupData setup = ctx.setup().read();
        if (setup.jobPosts == null || setup.jobPosts.isEmpty()) {
            admin.tellKey("straja.jobpost.none");
            return;
        }
        for (SetupData.JobPost p : setup.jobPosts.values()) {
            // Posts whose job no longer parses are still listed, just without a description;
            // coordinates are truncated by the int cast, e.g. -3.7 shows as -3.
            JobDef d = jobDef(p.jobId);
            admin.tell("§e" + p.id + " §7" + p.jobId
                    + (d == null ? "" : " — " + d.describe())
                    + " @(" + (int) p.x + "," + (int) p.y + "," + (int) p.z + ")");
        }
    }

    /* ---------------- worker: work sites ---------------- */

    private SetupData.JobPost postAt(String dimension, double x, double y, double z) {
        // Overlapping posts resolve to the first one in map order that contains the point.
        SetupData setup = ctx.setup().read();
        if (setup.jobPosts == null) return null;
        for (SetupData.JobPost p : setup.jobPosts.values()) {
            if (p != null && p.contains(dimension, x, y, z)) return p;
        }
        return null;
    }

    /** Interaction with a post: quota check + cooldown + one-shot settlement. Returns handled. */
    public boolean onPostClick(PlayerGateway player, String dimension, double x, double y, double z) {
        SetupData.JobPost post = postAt(dimension, x, y, z);
        if (post == null) return false;
        JobDef job = defForPost(post);
        if (job == null) return true; // post exists but its job vanished — swallow the click
        PrisonerRegisterRecord rec = registerRecord(player);
        // Unregistered or released players are ignored silently here, unlike jobStatus which
        // refuses them.
        if (rec == null) return true;
        JobStore store = store();
        long now = now();
        long nextAt = store.cooldownAt(uuidOf(player), job.id());
        if (nextAt > now) {
            // Remaining milliseconds rounded up to whole seconds, e.g. 1500 ms left is shown as 2.
            player.tellKey("straja.job.cooldown", job.label(), (int) Math.ceil((nextAt - now) / 1000.0));
            return true;
        }
        if (!hasAll(player, job)) {
            player.tellKey("straja.job.needs", job.label(), job.describe(), job.pay());
            return true;
        }
        settle(player, post, job, store, now);
        return true;
    }

    /** Lists every job post with its quota, pay and the player's remaining cooldown. */
    public void jobStatus(PlayerGateway player) {
        // Only registered, unreleased prisoners may see the job list.
        PrisonerRegisterRecord rec = registerRecord(player);
        if (rec == null) {
            player.refuse("straja.job.only_prisoners", "straja.remedy.wait");
            return;
        }
        JobStore store = store();
        long now = now();
        boolean any = false;
        SetupData setup = ctx.setup().read();
        if (setup.jobPosts != null) {
            for (SetupData.JobPost p : setup.jobPosts.values()) {
                // Null posts and posts with unknown jobs are skipped; if every post is skipped,
                // the "none" message is sent.
                if (p == null) {
                    continue;
                }
                JobDef d = jobDef(p.jobId);
                if (d == null) {
                    continue;
                }
                long nextAt = store.cooldownAt(uuidOf(player), d.id());
                // The seconds suffix is appended only while this player's cooldown for that job is
                // still running.
                player.tell("§e" + p.id + " §f" + d.label() + " §7— " + d.describe() + " → " + d.pay() + "u"
                        + (nextAt > now ? " §8(" + (int) Math.ceil((nextAt - now) / 1000.0) + "s)" : ""));
                any = true;
            }
        }
        if (!any) {
            player.tellKey("straja.job.none");
        }
    }

    /**
     * Each quota is compared on its own against the total inventory count of its item.
     */
    private boolean hasAll(PlayerGateway player, JobDef job) {
        InventoryView inv = player.inventory();
        for (JobDef.Quota q : job.quotas()) {
            if (inv.countOf(q.itemId()) < q.count()) return false;
        }
        return true;
    }

    private void settle(PlayerGateway player, SetupData.JobPost post, JobDef job, JobStore store, long now) {
        String uuid = uuidOf(player);
        // The token combines uuid, job id and the millisecond timestamp, so hasRun only matches a
        // repeat of the same job by the same player within the same millisecond.
        String token = "job-" + uuid + "-" + job.id() + "-" + now;
        if (store.hasRun(token)) return; // run already recorded
        // Verify again (inventory may have changed) then consume.
        if (!hasAll(player, job)) return;
        InventoryView inv = player.inventory();
        for (JobDef.Quota q : job.quotas()) {
            int need = q.count();
            // Walks slots in order, taking min(need, stack size) from each matching stack until
            // the quota is met; e.g. need 10 with stacks of 4 and 64 extracts 4 then 6. The
            // extracted count is used because extract may return fewer or null.
            for (int i = 0; i < inv.slots() && need > 0; i++) {
                ItemView stack = inv.stackAt(i);
                if (stack == null) continue;
                if (!q.itemId().equals(stack.id())) continue;
                if (stack.count() <= 0) continue;
                ItemView out = inv.extract(i, Math.min(need, stack.count()));
                need -= (out == null ? 0 : out.count());
            }
        }
        // Pay into the labor account.
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(uuid);
        if (rec != null) {
            // Widened to long and capped at Integer.MAX_VALUE so the balance saturates instead of
            // wrapping, e.g. MAX_VALUE-5 plus 10 stays MAX_VALUE.
            rec.laborAccount = (int) Math.min((long) rec.laborAccount + job.pay(), Integer.MAX_VALUE);
            rec.standing += job.standing();
            ctx.prisonerRegister().write(reg);
        }
        JobStore.JobRun run = new JobStore.JobRun();
        run.token = token;
        run.uuid = uuid;
        run.jobId = job.id();
        run.postId = post.id;
        run.paid = job.pay();
        run.at = now;
        store.runs.add(run);
        // Cooldown seconds are multiplied as long to keep the deadline from overflowing int.
        store.setCooldown(uuid, job.id(), now + job.cooldownSeconds() * 1000L);
        // The same retention policy value is passed as both prune limits.
        store.prune(ctx.policies().jobRetentionLimit, ctx.policies().jobRetentionLimit);
        ctx.jobs().write(store);
        player.tellKey("straja.job.paid", job.label(), job.pay());
        audit.record("camp_transfer", player.name(), uuid, job.id(), "", "SUCCESS",
                "job pay=" + job.pay() + " standing+" + job.standing());
    }

    /**
     * Returns 0 both for an unknown uuid and for a prisoner at zero standing; released prisoners
     * are not filtered out here.
     */
    public int standingOf(String uuid) {
        PrisonerRegisterRecord rec = ctx.prisonerRegister().read().prisoner(uuid);
        return rec == null ? 0 : rec.standing;
    }

    public void penalizeStanding(String uuid, int amount, String reason) {
        // Null uuid or a non-positive amount is ignored, so this can only lower standing, and
        // standing may go below zero.
        if (uuid == null || amount <= 0) return;
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord rec = reg.prisoner(uuid);
        if (rec == null) return;
        rec.standing -= amount;
        ctx.prisonerRegister().write(reg);
        audit.record("camp_transfer", "system", "", rec.detaineeName, uuid, "SUCCESS",
                "standing-" + amount + " " + reason);
    }

    /* ---------------- item-for-labor trading ---------------- */

    public void tradeOffer(PlayerGateway seller, String buyerName, int price) {
        // Only a registered, unreleased prisoner can offer a trade.
        if (registerRecord(seller) == null) {
            seller.refuse("straja.trade.only_prisoners", "straja.remedy.wait");
            return;
        }
        // A price of 0 is allowed and turns the offer into a favor paid with an IOU note.
        if (price < 0) {
            seller.refuse("straja.trade.bad_price", "straja.remedy.fix_retry");
            return;
        }
        ItemView held = seller.mainHand();
        if (held == null || held.isEmpty()) {
            seller.refuse("straja.trade.empty_hand", "straja.remedy.trade_hand");
            return;
        }
        // The buyer must be an online, unreleased prisoner whose name matches case-insensitively,
        // and not the seller.
        String buyer = findPrisoner(buyerName);
        if (buyer == null || buyer.equals(seller.uuid() == null ? null : seller.uuid().toString())) {
            seller.refuse("straja.trade.no_buyer", "straja.remedy.trade_buyer", buyerName);
            return;
        }
        PendingTrade offer = new PendingTrade();
        offer.buyerUuid = buyer;
        offer.buyerName = buyerName;
        // Snapshots the held stack's id and full count at offer time; the whole stack is what gets
        // offered.
        offer.itemId = held.id();
        offer.count = held.count();
        offer.price = price;
        offer.favor = price == 0;
        // The lifetime is at least 1 ms even when the policy value is zero or negative; the accept
        // and decline links use the same window.
        offer.expiresAt = now() + Math.max(1, ctx.policies().tradeOfferMs);
        offers.put(seller.uuid().toString(), offer);
        seller.tellKey("straja.trade.offered", buyerName, held.count() + "×" + held.id(), price);
        // The prompt goes only to a buyer still online; the stored offer stands either way.
        PlayerGateway bg = findOnline(buyer);
        if (bg != null) {
            bg.tellAction("straja.trade.offer", List.of(
                    new PlayerGateway.ActionLink("Acceptă", "trade-accept", Math.max(1, ctx.policies().tradeOfferMs)),
                    new PlayerGateway.ActionLink("Refuză", "trade-decline", Math.max(1, ctx.policies().tradeOfferMs))
            ), seller.name(), held.count() + "×" + held.id(), price);
        }
    }

    /** True if this buyer uuid has any live (not expired) pending offer. Expired offers are dropped. */
    public boolean pendingTradeFor(String buyerUuid) {
        // Drops expired or null entries while scanning but returns at the first live match, so
        // entries after it are left for a later sweep.
        if (buyerUuid == null || buyerUuid.isBlank()) return false;
        long now = now();
        Iterator<PendingTrade> it = offers.values().iterator();
        while (it.hasNext()) {
            PendingTrade o = it.next();
            if (o == null || now > o.expiresAt) {
                it.remove();
                continue;
            }
            if (buyerUuid.equalsIgnoreCase(o.buyerUuid)) return true;
        }
        return false;
    }

    /**
     * The first live offer for this buyer is removed before settlement, so a failed settlement
     * still uses it up and the seller must offer again.
     */
    public void tradeAnswer(PlayerGateway buyer, boolean accept) {
        String buuid = uuidOf(buyer);
        PendingTrade found = null;
        String sellerUuid = null;
        Iterator<Map.Entry<String, PendingTrade>> it = offers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PendingTrade> e = it.next();
            PendingTrade o = e.getValue();
            // now() is re-read per entry, and expired entries met before the match are dropped.
            if (o == null || now() > o.expiresAt) {
                it.remove();
                continue;
            }
            if (buuid != null && buuid.equalsIgnoreCase(o.buyerUuid)) {
                found = o;
                sellerUuid = e.getKey();
                it.remove();
                break;
            }
        }
        if (found == null) {
            buyer.refuse("straja.trade.no_offer", "straja.remedy.wait");
            return;
        }
        PlayerGateway seller = findOnline(sellerUuid);
        // A decline tells the seller only if the seller is online.
        if (!accept) {
            buyer.tellKey("straja.trade.declined");
            if (seller != null) seller.tellKey("straja.trade.declined_by", buyer.name());
            return;
        }
        settleTrade(sellerUuid, buyer, found);
    }

    /**
     * Steps: seller online, hand still holds at least the offered count of the same item, both
     * parties active, buyer can pay, buyer has room, then move the item, then the balance or IOU,
     * then log. Every refusal before the extraction leaves inventories and accounts unchanged.
     */
    private void settleTrade(String sellerUuid, PlayerGateway buyer, PendingTrade offer) {
        PlayerGateway seller = findOnline(sellerUuid);
        if (seller == null) {
            buyer.refuse("straja.trade.seller_gone", "straja.remedy.wait");
            return;
        }
        ItemView held = seller.mainHand();
        if (held == null || held.isEmpty() || !offer.itemId.equals(held.id()) || held.count() < offer.count) {
            buyer.refuse("straja.trade.gone", "straja.remedy.wait");
            if (seller != null) seller.tellKey("straja.trade.failed", buyer.name());
            return;
        }
        // Balance check against the prisoner register.
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        PrisonerRegisterRecord bRec = reg.prisoner(uuidOf(buyer));
        PrisonerRegisterRecord sRec = reg.prisoner(sellerUuid);
        if (bRec == null || sRec == null || bRec.status.isReleased() || sRec.status.isReleased()) {
            // Release or missing registration of either side reuses the "no buyer" refusal.
            buyer.refuse("straja.trade.no_buyer", "straja.remedy.wait", buyer.name());
            return;
        }
        if (offer.price > bRec.laborAccount) {
            buyer.refuse("straja.trade.cannot_afford", "straja.remedy.trade_price", offer.price);
            return;
        }
        InventoryView buyerInv = buyer.inventory();
        // The room check uses the held stack's custom data, so the buyer must have room for that
        // exact item variant.
        if (buyerInv == null || !buyerInv.canReceive(List.of(new ItemSpec(offer.itemId, offer.count, held.customData(), null)))) {
            buyer.refuse("straja.trade.no_room", "straja.remedy.trade_room");
            return;
        }
        // Seller → buyer
        String snbt = seller.inventory().snbtAt(seller.selectedSlot());
        ItemView out = seller.inventory().extract(seller.selectedSlot(), offer.count);
        int moved = out == null ? 0 : out.count();
        // On a short extraction, e.g. 10 of an offered 16, the 10 are handed back to the seller
        // and the buyer is refused.
        if (moved < offer.count) {
            if (moved > 0) seller.giveStack(offer.itemId, moved, snbt);
            buyer.refuse("straja.trade.gone", "straja.remedy.wait");
            return;
        }
        buyer.giveStack(offer.itemId, offer.count, snbt);
        // Price was checked against the buyer's balance above, so the buyer's account cannot go
        // negative; the seller's credit saturates at Integer.MAX_VALUE and both records go out in
        // one write.
        if (offer.price > 0) {
            bRec.laborAccount -= offer.price;
            sRec.laborAccount = (int) Math.min((long) sRec.laborAccount + offer.price, Integer.MAX_VALUE);
            ctx.prisonerRegister().write(reg);
        } else {
            // Favor: the seller receives an IOU note from the buyer; no balance moves.
            issueIou(buyer, seller, "favor");
        }
        JobStore.TradeEntry entry = new JobStore.TradeEntry();
        // The id comes from a millisecond timestamp, and now() is read again for the time field,
        // so the two can differ by a millisecond.
        entry.id = "trade-" + now();
        entry.sellerUuid = sellerUuid;
        entry.sellerName = seller.name();
        entry.buyerUuid = uuidOf(buyer);
        entry.buyerName = buyer.name();
        entry.itemId = offer.itemId;
        entry.count = offer.count;
        entry.price = offer.price;
        entry.favor = offer.favor;
        entry.at = now();
        // The job store is read only after the item and balance have moved, then the entry is
        // appended, pruned and written.
        JobStore store = store();
        store.trades.add(entry);
        store.prune(ctx.policies().jobRetentionLimit, ctx.policies().jobRetentionLimit);
        ctx.jobs().write(store);
        seller.tellKey("straja.trade.done_seller", buyer.name(), offer.count + "×" + offer.itemId, offer.price);
        buyer.tellKey("straja.trade.done_buyer", seller.name(), offer.count + "×" + offer.itemId, offer.price);
        audit.record("camp_transfer", seller.name(), sellerUuid, buyer.name(), uuidOf(buyer), "SUCCESS",
                "trade " + offer.count + "x" + offer.itemId + (offer.favor ? " favor" : " for=" + offer.price));
    }

    /* ---------------- prisoner IOU ---------------- */

    public void iou(PlayerGateway debtor, String creditorName, String text) {
        // The debtor must be an active prisoner; the creditor must be an active prisoner found
        // online by name.
        if (registerRecord(debtor) == null) {
            debtor.refuse("straja.iou.only_prisoners", "straja.remedy.wait");
            return;
        }
        String creditor = findPrisoner(creditorName);
        if (creditor == null) {
            debtor.refuse("straja.iou.no_creditor", "straja.remedy.trade_buyer", creditorName);
            return;
        }
        PlayerGateway creditorGw = findOnline(creditor);
        if (creditorGw == null) {
            debtor.refuse("straja.iou.offline", "straja.remedy.wait");
            return;
        }
        // A null text becomes "favor" in the note, while the messages and audit below use the raw
        // text.
        issueIou(debtor, creditorGw, text == null ? "favor" : text);
        debtor.tellKey("straja.iou.issued", creditorName);
        creditorGw.tellKey("straja.iou.received", debtor.name(), text);
        audit.record("camp_transfer", debtor.name(), uuidOf(debtor), creditorName, creditor, "SUCCESS", "iou " + text);
    }

    private void issueIou(PlayerGateway debtor, PlayerGateway creditor, String text) {
        // The SNBT is assembled by string concatenation; name and note pass through safeSnbt so
        // they cannot close the quoted strings or the braces.
        String snbt = "{id:\"straja:iou_note\",count:1,components:{\"minecraft:custom_data\":{debtor:\""
                + safeSnbt(debtor.name()) + "\",note:\"" + safeSnbt(text) + "\"}}}";
        creditor.giveStack("straja:iou_note", 1, snbt);
    }

    /**
     * Drops backslashes, turns double quotes into single quotes and braces into parentheses, e.g.
     * a"b{c} becomes a'b(c); null becomes "".
     */
    private static String safeSnbt(String s) {
        return s == null ? "" : s.replace("\\", "").replace("\"", "'").replace("{", "(").replace("}", ")");
    }

    /* ---------------- inspection calls ---------------- */

    public void tick() {
        // Offer expiry runs on every tick, before any check on dispatch or the inspection
        // interval.
        long now = now();
        offers.entrySet().removeIf(e -> e.getValue() == null || now > e.getValue().expiresAt);
        if (dispatch == null) {
            return;
        }
        int interval = ctx.policies().inspectionCallIntervalMinutes;
        // A zero or negative interval turns inspections off.
        if (interval <= 0) {
            return;
        }
        if (now < nextInspectionCallAt) {
            return;
        }
        // The next slot is scheduled before the raise attempt, so a failed raise waits a full
        // interval; e.g. 15 minutes gives 900000 ms.
        nextInspectionCallAt = now + interval * 60000L;
        // A tracked call that is no longer open or accepted is forgotten so a new one can be
        // raised.
        if (!openInspectionSourceId.isEmpty() && !inspectionCallLive()) {
            openInspectionSourceId = "";
        }
        if (openInspectionSourceId.isEmpty()) {
            String cellId = pickInspectionTarget();
            if (cellId == null) {
                return;
            }
            // A target whose cell record is missing aborts this round without tracking anything.
            Cell cell = ctx.prison().read().cell(cellId);
            if (cell == null) {
                return;
            }
            openInspectionSourceId = "inspect:" + cellId;
            // The call is placed at the cell's door coordinates, with the source id "inspect:"
            // plus the cell id.
            DispatchCall call = dispatch.raise("ESCAPE", openInspectionSourceId, "Inspecție la celula " + cellId,
                    cellId, cell.dimension, cell.doorX, cell.doorY, cell.doorZ,
                    cellId, null, null, "", "ROUTINE", "ENLISTED");
            if (call == null) {
                openInspectionSourceId = ""; // not raised; retry next interval
            }
        }
    }

    /**
     * Live only while a dispatch call with the tracked source id has status OPEN or ACCEPTED; any
     * other status counts as finished.
     */
    private boolean inspectionCallLive() {
        for (DispatchCall c : ctx.dispatch().read().calls) {
            if (c != null && openInspectionSourceId.equals(c.sourceId)
                    && ("OPEN".equals(c.status) || "ACCEPTED".equals(c.status))) {
                return true;
            }
        }
        return false;
    }

    public void completeInspection(PlayerGateway inspector, String cellId) {
        // Acts only when dispatch is set, an inspection is tracked, and the given cell is the one
        // being inspected.
        if (cellId == null || openInspectionSourceId.isEmpty() || dispatch == null) return;
        if (!openInspectionSourceId.equals("inspect:" + cellId)) return;
        // Closing the dispatch call before clearing the tracked id lets the next interval raise a
        // fresh call.
        dispatch.closeForSource("ESCAPE", openInspectionSourceId, "inspected");
        openInspectionSourceId = "";
        audit.record("camp_transfer", inspector.name(), uuidOf(inspector), cellId, "", "SUCCESS", "inspection_call");
    }

    /**
     * Scans cells in list order and returns the first with an assignment, falling back to the
     * first cell; as the scan always starts at the head, the same cell is chosen while its
     * assignment stays.
     */
    private String pickInspectionTarget() {
        PrisonStore data = ctx.prison().read();
        if (data.cells == null || data.cells.isEmpty()) {
            return null;
        }
        for (Cell c : data.cells) {
            if (c == null) {
                continue;
            }
            PrisonStore.Assignment a = data.assignments.get(c.id);
            if (a != null) {
                return c.id;
            }
        }
        return data.cells.get(0).id;
    }

    /**
     * Null for a missing player or uuid, an unregistered player, or a released prisoner.
     */
    private PrisonerRegisterRecord registerRecord(PlayerGateway p) {
        if (p == null || p.uuid() == null) return null;
        PrisonerRegisterRecord rec = ctx.prisonerRegister().read().prisoner(p.uuid().toString());
        if (rec == null || rec.status.isReleased()) return null;
        return rec;
    }

    /**
     * The name is trimmed and compared case-insensitively; only online, unreleased prisoners
     * match, first in register order.
     */
    private String findPrisoner(String name) {
        if (name == null || name.isBlank()) return null;
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        for (PrisonerRegisterRecord r : reg.prisoners().values()) {
            if (r == null || r.status.isReleased() || r.detaineeName == null) continue;
            if (r.detaineeName.equalsIgnoreCase(name.trim()) && isOnline(r.detaineeUuid)) {
                return r.detaineeUuid;
            }
        }
        return null;
    }

    private boolean isOnline(String uuid) {
        return findOnline(uuid) != null;
    }

    /**
     * Linear scan of online players, comparing uuid strings case-insensitively.
     */
    private PlayerGateway findOnline(String uuid) {
        if (uuid == null || uuid.isBlank()) return null;
        for (PlayerGateway p : ctx.server().onlinePlayers()) {
            if (p != null && p.uuid() != null && uuid.equalsIgnoreCase(p.uuid().toString())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Missing player or uuid yields "", which then appears as-is in tokens and audit records.
     */
    private String uuidOf(PlayerGateway p) {
        return p == null || p.uuid() == null ? "" : p.uuid().toString();
    }

    /**
     * Uses the context clock when one is supplied, otherwise system wall-clock milliseconds.
     */
    private long now() {
        return ctx.clock() == null ? System.currentTimeMillis() : ctx.clock().nowMillis();
    }
}
