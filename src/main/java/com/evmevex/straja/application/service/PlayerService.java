package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PersonnelRepository;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.Capability;
import com.evmevex.straja.domain.model.GuardState;
import com.evmevex.straja.domain.model.PermissionLevel;
import com.evmevex.straja.domain.model.PersonnelRecord;
import com.evmevex.straja.domain.model.Rank;
import com.evmevex.straja.domain.model.StrajaPolicies;

import java.util.Locale;
import java.util.UUID;

/**
 * Guard standing of players: the saved {@link GuardState}, the commissioner check against the
 * policies' pin, permission levels and the duty switch at the secretary.
 */
public final class PlayerService {
    private final StrajaContext ctx;
    private final PersonnelRepository personnel;

    public PlayerService(StrajaContext ctx, PersonnelRepository personnel) {
        this.ctx = ctx;
        this.personnel = personnel;
    }

    /** The player's guard state; a fresh civilian state when none is saved. Never null. */
    public GuardState state(PlayerGateway player) {
        return state(player == null ? null : player.uuid());
    }

    /** The saved guard state for a uuid; a fresh civilian state when none is saved. Never null. */
    public GuardState state(UUID uuid) {
        GuardState saved = uuid == null ? null : ctx.players().read(uuid);
        return saved == null ? new GuardState() : saved;
    }

    /** The saved guard state, or null when the player has none. */
    public GuardState readState(PlayerGateway player) {
        return player == null || player.uuid() == null ? null : ctx.players().read(player.uuid());
    }

    public void save(UUID uuid, GuardState state) {
        if (uuid != null && state != null) ctx.players().write(uuid, state);
    }

    /** A guard (rank above 0) who is on duty. */
    public boolean isOnDutyGuard(PlayerGateway player) {
        GuardState state = state(player);
        return state.rank > 0 && state.duty;
    }

    public boolean isCommissioner(PlayerGateway player) {
        return player != null && isCommissioner(player.name(), player.uuid());
    }

    /**
     * A pinned uuid decides alone. With no pin, the name matches only when the policies allow the
     * name fallback and do not require the pin.
     */
    public boolean isCommissioner(String name, UUID uuid) {
        StrajaPolicies p = ctx.policies();
        if (p.commissionerUuid != null && !p.commissionerUuid.isBlank()) {
            return uuid != null && p.commissionerUuid.equalsIgnoreCase(uuid.toString());
        }
        boolean pinRequired = !p.isLocalEnvironment()
                && (p.requireCommissionerUuidOutsideLocal || p.requireUuid);
        return p.allowNameFallback && !pinRequired && name != null && !name.isBlank()
                && name.equalsIgnoreCase(p.commissionerName);
    }

    /** COMMISSIONER for the commissioner, else by rank: LIEUTENANT from Locotenent, GUARD, NONE. */
    public PermissionLevel permissionLevel(PlayerGateway player, GuardState state) {
        if (isCommissioner(player)) return PermissionLevel.COMMISSIONER;
        int rank = state == null ? 0 : state.rank;
        if (rank >= Rank.LOCOTENENT.level()) return PermissionLevel.LIEUTENANT;
        return rank > 0 ? PermissionLevel.GUARD : PermissionLevel.NONE;
    }

    /** The commissioner holds every capability; nothing grants one to anyone else. */
    public boolean hasCapability(PlayerGateway player, Capability capability) {
        return capability != null && isCommissioner(player);
    }

    /** The online name, else the personnel record's or the pinned commissioner's name, else the uuid. */
    public String displayName(String uuid) {
        if (uuid == null || uuid.isBlank()) return "—";
        PlayerGateway online = ctx.server().findPlayer(uuid);
        if (online != null) return online.name();
        PersonnelRecord record = personnel.read().ensureRecords().get(uuid);
        if (record != null && record.playerName != null && !record.playerName.isBlank()) {
            return record.playerName;
        }
        StrajaPolicies p = ctx.policies();
        if (uuid.equalsIgnoreCase(p.commissionerUuid) && !p.commissionerName.isBlank()) {
            return p.commissionerName;
        }
        return uuid;
    }

    /** "[Comisar]" or "[<rank>]"; null for a player who is not staff. */
    public String rankPrefixFor(PlayerGateway player) {
        if (isCommissioner(player)) return "[Comisar]";
        int level = state(player).rank;
        if (level <= 0) return null;
        Rank rank = Rank.STAGIAR;
        for (Rank r : Rank.values()) if (r.level() <= level) rank = r;
        String n = rank.name().toLowerCase(Locale.ROOT);
        return "[" + Character.toUpperCase(n.charAt(0)) + n.substring(1) + "]";
    }

    /** duty-start: a guard goes on duty. False with a refusal or a note when nothing changed. */
    public boolean startDuty(PlayerGateway player) {
        GuardState state = state(player);
        if (player.uuid() == null || state.rank <= 0) {
            player.refuse("straja.duty.not_guard", "straja.remedy.ask_comisar");
            return false;
        }
        if (state.duty) {
            player.tellKey("straja.duty.already_on");
            return false;
        }
        state.duty = true;
        save(player.uuid(), state);
        player.tellKey("straja.duty.started", rankPrefixFor(player));
        return true;
    }

    /** duty-stop: the player goes off duty. False with a note when not on duty. */
    public boolean stopDuty(PlayerGateway player) {
        GuardState state = state(player);
        if (player.uuid() == null || !state.duty) {
            player.tellKey("straja.duty.already_off");
            return false;
        }
        state.duty = false;
        save(player.uuid(), state);
        player.tellKey("straja.duty.stopped");
        return true;
    }
}
