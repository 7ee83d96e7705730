/*
 * Contract for objects that carry a cancelled flag callers can set and read.
 */
package engine.game.event.interfac;

public interface Cancellable {
    public void setCancelled(boolean cancel);

    public boolean isCancelled();
}
