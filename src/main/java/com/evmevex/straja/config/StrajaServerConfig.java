package com.evmevex.straja.config;

import com.evmevex.straja.domain.model.StrajaPolicies;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The server config, {@code straja-server.toml} in the world's {@code serverconfig} folder. */
public final class StrajaServerConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Whether NPC desks open as menus; when off, their surfaces go to chat. */
    public static final ModConfigSpec.BooleanValue NPC_MENUS_ENABLED = BUILDER
            .comment("Open NPC desks as menus (false: chat only).")
            .define("npcMenusEnabled", true);

    /** The pinned commissioner's UUID; blank when none is pinned ({@code /straja setup commissioner}). */
    public static final ModConfigSpec.ConfigValue<String> COMMISSIONER_UUID = BUILDER
            .comment("UUID of the pinned commissioner (blank: none). Set with /straja setup commissioner.")
            .define("commissioner.uuid", "");

    /** The pinned commissioner's name when pinned. */
    public static final ModConfigSpec.ConfigValue<String> COMMISSIONER_NAME = BUILDER
            .comment("Name of the pinned commissioner.")
            .define("commissioner.name", "");

    /** Item ids that count as one bronze coin each. */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> COIN_ITEM_IDS = BUILDER
            .comment("Items that count as one bronze coin (B) each; payments are made in the first.")
            .defineList("economy.coinItemIds", new StrajaPolicies().coinItemIds, o -> o instanceof String);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private StrajaServerConfig() {}

    /** Copies the configured values into the live policies; nothing while the config is not loaded. */
    public static void applyTo(StrajaPolicies policies) {
        if (!SPEC.isLoaded()) {
            return;
        }
        policies.commissionerUuid = COMMISSIONER_UUID.get();
        policies.commissionerName = COMMISSIONER_NAME.get();
        policies.coinItemIds = new ArrayList<>(COIN_ITEM_IDS.get());
    }
}
