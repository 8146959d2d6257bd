package com.evmevex.straja.adapter.out.persistence;

/** Port: hands out namespaced key/value stores. */
@FunctionalInterface
public interface StoreAccess {
    /**
     * Each namespace is a separate key space, so equal keys in two namespaces are different
     * entries.
     */
    KeyValueStore store(String namespace);
}
