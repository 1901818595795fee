// Stand-in for the Bukkit API: what the plug-in asks of its server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public interface Server {

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    Collection<? extends Player> getOnlinePlayers();

    /** The online player of that name, ignoring case, or null. */
    Player getPlayer(String name);
}
