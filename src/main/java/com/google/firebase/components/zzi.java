/*
 * Binds one handler entry and one event into a Runnable, so an executor can later call
 * zzh.deliver, which passes the event to that entry's handler.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map;

final class zzi
        implements Runnable {
    private final Map.Entry entry;
    private final Event event;

    private zzi(Map.Entry entry, Event event) {
        this.entry = entry;
        this.event = event;
    }

    public static Runnable of(Map.Entry entry, Event event) {
        return new zzi(entry, event);
    }

    @Override
    public final void run() {
        zzh.deliver(this.entry, this.event);
    }
}
