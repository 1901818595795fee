// Stand-in for the Bukkit API: the item types the plug-in shows.
package org.bukkit;

public enum Material {
    WOOD_DOOR, REDSTONE, TNT, NOTE_BLOCK, LEVER, POTION, REDSTONE_TORCH_ON, WOOL, SIGN
}
