package com.evmevex.straja.application.service;

import com.evmevex.straja.application.StrajaContext;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.BoloRecord;
import com.evmevex.straja.domain.model.BoloStatus;
import com.evmevex.straja.domain.model.PrisonerRegisterRecord;
import com.evmevex.straja.domain.model.PrisonerRegisterStore;
import com.evmevex.straja.domain.model.PrisonerStatus;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Who is wanted: a player with an active BOLO, a fugitive in the prisoner register, or one whose
 * legacy wanted time has not yet run out.
 */
public class WantedService {

    private final StrajaContext ctx;

    public WantedService(StrajaContext ctx) {
        this.ctx = ctx;
    }

    public boolean isWanted(UUID uuid) {
        return uuid != null && wantedUuids().contains(uuid.toString());
    }

    /** Led on a chain by someone, or walked to a camp (register ESCORTED). */
    public boolean isUnderEscort(PlayerGateway player) {
        if (player == null || player.uuid() == null) return false;
        String key = player.uuid().toString();
        String holder = ctx.custody().read().bound.get(key);
        if (holder != null && !holder.isBlank()) return true;
        PrisonerRegisterRecord rec = ctx.prisonerRegister().read().prisoner(key);
        return rec != null && rec.status == PrisonerStatus.ESCORTED;
    }

    /** Every wanted uuid (string form). */
    public Set<String> wantedUuids() {
        Set<String> out = new LinkedHashSet<>();
        for (BoloRecord b : ctx.bolos().read().records) {
            if (b != null && b.status == BoloStatus.ACTIVE && b.subjectUuid != null && !b.subjectUuid.isBlank()) {
                out.add(b.subjectUuid);
            }
        }
        PrisonerRegisterStore reg = ctx.prisonerRegister().read();
        for (Map.Entry<String, PrisonerRegisterRecord> e : reg.prisoners().entrySet()) {
            if (e.getValue() != null && e.getValue().status == PrisonerStatus.FUGITIVE) out.add(e.getKey());
        }
        long now = ctx.clock().nowMillis();
        for (Map.Entry<String, Long> e : reg.legacyWantedUntil().entrySet()) {
            if (e.getValue() != null && e.getValue() > now) out.add(e.getKey());
        }
        return out;
    }
}
