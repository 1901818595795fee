// Stand-in for the Bukkit API: the base of every event; the server reads the cancelled flag of those it can stop.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
