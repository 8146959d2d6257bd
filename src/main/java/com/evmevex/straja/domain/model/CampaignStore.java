package com.evmevex.straja.domain.model;

/** Saved-state root read and written whole by its repository; nothing reads its contents yet. */
public class CampaignStore {
}
