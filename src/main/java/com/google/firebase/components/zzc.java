package com.google.firebase.components;

final class zzc
        implements ComponentFactory {
    private final Object zza;

    private zzc(Object value) {
        this.zza = value;
    }

    public static ComponentFactory zza(Object value) {
        return new zzc(value);
    }

    /**
     * The container is not used; only the value captured at construction is passed on.
     */
    @Override
    public final Object create(ComponentContainer container) {
        return this.zza;
    }
}
