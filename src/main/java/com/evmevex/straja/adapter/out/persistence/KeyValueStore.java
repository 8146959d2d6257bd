/*
 * String keys map to string values; StoreAccess supplies one store per namespace.
 */
package com.evmevex.straja.adapter.out.persistence;

import java.util.Set;

/** A string key/value namespace. */
public interface KeyValueStore {
    String get(String key);

    void put(String key, String value);

    void remove(String key);

    Set<String> keys();
}
