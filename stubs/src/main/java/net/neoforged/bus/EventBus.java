// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.bus;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Calls listeners in the order they were added. A listener added with its event class gets the
 * events that are instances of that class. A listener added without one (a method reference or
 * lambda whose parameter type Java erases) is tried with each event: an event of another type
 * fails the cast in the listener's own bridge, before any of its code runs; that failure is told
 * apart from a failure inside the listener by where it was thrown (the bridge frame is hidden, so
 * the first visible frame is {@link #deliver}). The answer is kept per event class.
 */
public class EventBus implements IEventBus {
    private static final class Listener {
        final Class<?> type; // null: learnt per event class
        final Consumer<Event> consumer;
        final Map<Class<?>, Boolean> accepts = new HashMap<>();

        @SuppressWarnings("unchecked")
        Listener(Class<?> type, Consumer<? extends Event> consumer) {
            this.type = type;
            this.consumer = (Consumer<Event>) consumer;
        }
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public synchronized <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, listener));
    }

    @Override
    public <T extends Event> T post(T event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener l : snapshot) {
            if (l.type != null) {
                if (l.type.isInstance(event)) l.consumer.accept(event);
                continue;
            }
            Boolean known = l.accepts.get(event.getClass());
            if (Boolean.FALSE.equals(known)) continue;
            try {
                deliver(l, event);
                l.accepts.put(event.getClass(), true);
            } catch (ClassCastException e) {
                if (known == null && thrownByBridge(e)) {
                    l.accepts.put(event.getClass(), false);
                } else {
                    throw e;
                }
            }
        }
        return event;
    }

    private static void deliver(Listener l, Event event) {
        l.consumer.accept(event);
    }

    private static boolean thrownByBridge(ClassCastException e) {
        StackTraceElement[] trace = e.getStackTrace();
        return trace.length > 0 && trace[0].getClassName().equals(EventBus.class.getName())
                && trace[0].getMethodName().equals("deliver");
    }

    /** Drops every listener (between runs in one process). */
    public synchronized void standInReset() { listeners.clear(); }
}
