package com.evmevex.straja.application.port.in;

import com.evmevex.straja.application.port.out.PlayerGateway;

/** Application input port — secretary book copying. */
public interface SecretaryRoleplayUseCase {
    /** Copies the book the player is holding. */
    PlayerGateway.BookCopyResult copyHeldBook(PlayerGateway player);
}
