package com.evmevex.straja.application.port.out;

/**
 * Outbound Discord webhook transport.
 */
public interface DiscordWebhookGateway {
    /** Send {@code content} to the configured webhook; returns whether it was delivered. */
    boolean send(String content);
}
