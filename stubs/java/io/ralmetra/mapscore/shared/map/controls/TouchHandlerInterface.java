// Stand-in for the absent map engine: hands the map's touch gestures to its listeners in order, until one handles it.
package io.ralmetra.mapscore.shared.map.controls;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public abstract class TouchHandlerInterface {
    public abstract void addListener(TouchInterface listener);

    public abstract void insertListener(TouchInterface listener, int index);

    public abstract void removeListener(TouchInterface listener);

    /** Offers an event to the listeners in order; true when one handled it. */
    public abstract boolean dispatch(Predicate<TouchInterface> event);

    public static TouchHandlerInterface create() {
        return new TouchHandlerInterface() {
            private final List<TouchInterface> listeners = new CopyOnWriteArrayList<>();

            @Override public void addListener(TouchInterface listener) { listeners.add(listener); }

            @Override public synchronized void insertListener(TouchInterface listener, int index) {
                listeners.add(Math.max(0, Math.min(index, listeners.size())), listener);
            }

            @Override public void removeListener(TouchInterface listener) { listeners.remove(listener); }

            @Override public boolean dispatch(Predicate<TouchInterface> event) {
                for (TouchInterface l : listeners) {
                    if (event.test(l)) return true;
                }
                return false;
            }
        };
    }
}
