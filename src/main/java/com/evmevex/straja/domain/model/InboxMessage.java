package com.evmevex.straja.domain.model;

/** Declared for the types that name it; nothing reads its contents yet. */
public class InboxMessage {
}
