// Stand-in of the Bukkit API written for this project: registers listeners and hands events to them.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    /** Calls each registered @EventHandler method that takes this kind of event. */
    public void callEvent(Object event) {
        for (Listener listener : listeners) {
            // Public handlers only; Bukkit also calls non-public ones.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
