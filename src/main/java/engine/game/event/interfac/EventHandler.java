/*
 * Keeps a growable list of listeners that callers can add, remove one at a time, or clear. Adding
 * the same listener twice keeps both entries, and removeListener drops only the first equal one.
 */
package engine.game.event.interfac;

import java.util.ArrayList;

public class EventHandler {
    private ArrayList<Listener> eventListeners = new ArrayList<>();

    public void addListener(Listener listener) {
        eventListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        eventListeners.remove(listener);
    }

    public void removeAllListeners() {
        eventListeners.clear();
    }

    public void fireEvent(Event e) {
        for (int i = eventListeners.size() - 1; i >= 0; i--) {

        }
    }
}
