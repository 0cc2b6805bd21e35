/*
 * Key-value store contract: read, write and delete values by string key.
 */
package com.dalnorix.pad.gxtv.persistent;

public interface IPersistent {
    Object getValue(String key);

    boolean setValue(String key, Object value);

    boolean remove(String key);
}
