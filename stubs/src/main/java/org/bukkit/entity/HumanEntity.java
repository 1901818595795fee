// Stand-in for the Bukkit API: a player as the one who clicks inventories.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity {

    String getName();

    InventoryView openInventory(Inventory inventory);

    /** The view open before the player, or null when none is. */
    InventoryView getOpenInventory();

    void closeInventory();
}
