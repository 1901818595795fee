// Stand-in for Vault's API: the permissions service that a permissions plug-in provides.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {

    public abstract boolean has(Player player, String permission);
}
