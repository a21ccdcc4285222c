// Stand-in for the loader API's event: listeners registered in order, called through one invoker.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    private Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    /**
     * The factory receives the live listener list, so the invoker sees listeners registered later.
     */
    public static <T> Event<T> create(Function<List<T>, T> invokerFactory) {
        return new Event<>(invokerFactory);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * A new process: the loader starts with no listeners.
     */
    public void clear() {
        listeners.clear();
    }

    public T invoker() {
        return invoker;
    }
}
