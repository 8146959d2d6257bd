package com.evmevex.straja.bootstrap;

import com.evmevex.straja.StrajaMod;
import com.evmevex.straja.adapter.in.npc.StrajaNpcEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's entity types; {@link #ENTITIES} is registered on the mod bus by {@link StrajaMod}. */
public final class StrajaEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, StrajaMod.MOD_ID);

    /** The Straja NPC: a role id and a patrol post, player-sized. */
    public static final DeferredHolder<EntityType<?>, EntityType<StrajaNpcEntity>> NPC =
            ENTITIES.register("npc", () -> EntityType.Builder.of(StrajaNpcEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f).build("npc"));

    private StrajaEntities() {}
}
