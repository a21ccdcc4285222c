// Stand-in for the loader's client setup event: work enqueued here runs when the host runs the queue (the game's main thread).
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> queue = new ArrayList<>();

    public FMLClientSetupEvent() {
    }

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        queue.add(() -> {
            try {
                work.run();
                future.complete(null);
            } catch (RuntimeException | Error failure) {
                future.completeExceptionally(failure);
                throw failure;
            }
        });
        return future;
    }

    /**
     * Runs the enqueued work in order; a failing piece of work fails loudly.
     */
    public void runEnqueuedWork() {
        List<Runnable> work = new ArrayList<>(queue);
        queue.clear();
        work.forEach(Runnable::run);
    }
}
