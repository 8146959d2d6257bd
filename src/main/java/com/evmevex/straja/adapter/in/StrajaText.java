package com.evmevex.straja.adapter.in;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Chat lines the mod builds the same way wherever they are sent. */
public final class StrajaText {

    private StrajaText() {
    }

    /**
     * A refusal: "[Straja] " then the translated refusal (with {@code args}) in red, then the
     * translated remedy hint in grey; a null or blank remedy key adds no hint.
     */
    public static Component refusal(String messageKey, String remedyKey, Object... args) {
        MutableComponent line = Component.literal("[Straja] ").withStyle(ChatFormatting.GOLD)
                .append(Component.translatable(messageKey, args).withStyle(ChatFormatting.RED));
        if (remedyKey != null && !remedyKey.isBlank()) {
            line.append(Component.literal(" ")).append(Component.translatable(remedyKey).withStyle(ChatFormatting.GRAY));
        }
        return line;
    }
}
