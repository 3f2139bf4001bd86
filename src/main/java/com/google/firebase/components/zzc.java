/*
 * Adapts a ready-made object into a ComponentFactory: create disregards the container argument and
 * hands back the stored object each time.
 */
package com.google.firebase.components;

final class zzc
        implements ComponentFactory {
    private final Object value;

    private zzc(Object value) {
        this.value = value;
    }

    public static ComponentFactory of(Object value) {
        return new zzc(value);
    }

    @Override
    public final Object create(ComponentContainer container) {
        return this.value;
    }
}
