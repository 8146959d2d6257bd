package com.evmevex.straja.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The server config, {@code straja-server.toml} in the world's {@code serverconfig} folder. */
public final class StrajaServerConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Whether NPC desks open as menus; when off, their surfaces go to chat. */
    public static final ModConfigSpec.BooleanValue NPC_MENUS_ENABLED = BUILDER
            .comment("Open NPC desks as menus (false: chat only).")
            .define("npcMenusEnabled", true);

    /** The commissioner's pinned uuid ({@code /straja setup commissioner}); blank for none. */
    public static final ModConfigSpec.ConfigValue<String> COMMISSIONER_UUID = BUILDER
            .comment("Pinned commissioner uuid (set by /straja setup commissioner).")
            .define("commissionerUuid", "");

    public static final ModConfigSpec.ConfigValue<String> COMMISSIONER_NAME = BUILDER
            .comment("Pinned commissioner name.")
            .define("commissionerName", "");

    public static final ModConfigSpec SPEC = BUILDER.build();

    private StrajaServerConfig() {}
}
