// Stand-in for Vault's API: the chat service that gives players' prefixes.
package net.milkbowl.vault.chat;

import org.bukkit.entity.Player;

public abstract class Chat {

    public abstract String getPlayerPrefix(Player player);
}
