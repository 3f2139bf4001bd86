package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Calls factory.create(container) on every get with no caching; zzj wraps it so the value is
 * computed once.
 */
final class zzk
        implements Provider {
    private final ComponentFactory zza;
    private final ComponentContainer zzb;

    private zzk(ComponentFactory factory, ComponentContainer container) {
        this.zza = factory;
        this.zzb = container;
    }

    public static Provider zza(ComponentFactory factory, ComponentContainer container) {
        return new zzk(factory, container);
    }

    @Override
    public final Object get() {
        return zzj.access$15800(this.zza, this.zzb);
    }
}
