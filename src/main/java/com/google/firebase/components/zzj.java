package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class zzj<T>
        implements Provider<T> {
    /**
     * Sentinel meaning "not yet computed", so a null result can still be cached.
     */
    private static final Object zza = new Object();
    private volatile Provider<T> zzc;
    private volatile Object zzb = zza;

    zzj(ComponentFactory<T> factory, ComponentContainer container) {
        this.zzc = zzk.zza(factory, container);
    }

    static Object access$15800(ComponentFactory factory, ComponentContainer container) {
        return factory.create(container);
    }

    /**
     * Double-checked lazy init. If the factory throws, nothing is cached and the next call
     * retries.
     */
    @Override
    public final T get() {
        Object result = this.zzb;
        if (result == zza) {
            synchronized (this) {
                result = this.zzb;
                if (result == zza) {
                    result = this.zzc.get();
                    this.zzb = result;
                    // Releases the factory and container once the value is stored.
                    this.zzc = null;
                }
            }
        }
        return (T) result;
    }
}
