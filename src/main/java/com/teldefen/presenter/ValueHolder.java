package com.teldefen.presenter;

/**
 * Mutable box for one value; clear() resets it to null.
 */
public class ValueHolder<V> {
    public V value;

    public void clear() {
        value = null;
    }

    public ValueHolder(V v) {
        value = v;
    }
}
