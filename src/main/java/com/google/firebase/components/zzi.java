package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map;

/**
 * Runnable handed to a handler's executor. It calls that handler with the captured event.
 */
final class zzi
        implements Runnable {
    private final Map.Entry zza;
    private final Event zzb;

    private zzi(Map.Entry entry, Event event) {
        this.zza = entry;
        this.zzb = event;
    }

    public static Runnable zza(Map.Entry entry, Event event) {
        return new zzi(entry, event);
    }

    @Override
    public final void run() {
        zzh.access$15800(this.zza, this.zzb);
    }
}
