/*
 * Lazily creates a component once and caches it, using double-checked locking on the volatile
 * instance field; the zzk provider runs the factory only on first use and is then dropped.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class zzj<T>
        implements Provider<T> {
    /**
     * Private sentinel distinct from every real result, so a factory that returns null still
     * counts as initialized.
     */
    private static final Object UNINITIALIZED = new Object();
    private volatile Provider<T> provider;
    private volatile Object instance = UNINITIALIZED;

    zzj(ComponentFactory<T> factory, ComponentContainer container) {
        this.provider = zzk.of(factory, container);
    }

    static Object create(ComponentFactory factory, ComponentContainer container) {
        return factory.create(container);
    }

    @Override
    public final T get() {
        Object result = this.instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.instance;
                if (result == UNINITIALIZED) {
                    result = this.provider.get();
                    this.instance = result;
                    this.provider = null;
                }
            }
        }
        return (T) result;
    }
}
