// Stand-in for the Bukkit API: the loaded plug-ins by name, and the events handed to their listeners.
package org.bukkit.plugin;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {

    private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
    private final List<Handler> handlers = new ArrayList<Handler>();
    private final PrintStream errors;

    /** A handler's exception is printed on errors and the other handlers still run. */
    public PluginManager(PrintStream errors) {
        this.errors = errors;
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, inherited ones included; Bukkit's loader also registers a
        // listener's own non-public handler methods.
        for(Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if(handler != null && method.getParameterTypes().length == 1)
                handlers.add(new Handler(handler.priority(), method, listener));
        }
        handlers.sort(Comparator.comparing((Handler entry) -> entry.priority));
    }

    public void callEvent(Event event) {
        for(Handler entry : handlers) {
            if(!entry.method.getParameterTypes()[0].isInstance(event))
                continue;
            try {
                entry.method.invoke(entry.listener, event);
            } catch(InvocationTargetException e) {
                e.getCause().printStackTrace(errors);
            } catch(IllegalAccessException e) {
                e.printStackTrace(errors);
            }
        }
    }

    private static class Handler {

        final EventPriority priority;
        final Method method;
        final Listener listener;

        Handler(EventPriority priority, Method method, Listener listener) {
            this.priority = priority;
            this.method = method;
            this.listener = listener;
        }
    }
}
