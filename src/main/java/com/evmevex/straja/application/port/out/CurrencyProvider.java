package com.evmevex.straja.application.port.out;

/**
 * The server's money, in bronze coins ("B"). Results are never null.
 */
public interface CurrencyProvider {
    /** Takes up to {@code amount} from the player; {@code removed} says how much was taken. */
    Withdrawal withdraw(PlayerGateway player, int amount);

    /** Pays {@code amount} to the player; {@code reference} names the payment (e.g. "bribe:<p>:<g>"). */
    Deposit deposit(PlayerGateway player, int amount, String reference);

    record Withdrawal(boolean ok, int removed) {}

    record Deposit(boolean ok) {}
}
