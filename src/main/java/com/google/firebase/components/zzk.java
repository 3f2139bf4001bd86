/*
 * Adapts a ComponentFactory and its container into a Provider whose get runs the factory anew on
 * every call through zzj.create; zzj wraps it to cache one result.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class zzk
        implements Provider {
    private final ComponentFactory factory;
    private final ComponentContainer container;

    private zzk(ComponentFactory factory, ComponentContainer container) {
        this.factory = factory;
        this.container = container;
    }

    public static Provider of(ComponentFactory factory, ComponentContainer container) {
        return new zzk(factory, container);
    }

    @Override
    public final Object get() {
        return zzj.create(this.factory, this.container);
    }
}
