// Stand-in for a player of a Bukkit server: it prints what the player receives, marked with the player's name.
package standin;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInPlayer implements Player {

    private final String name;
    private final boolean op;
    final String prefix;
    private final Set<String> permissions;
    private final PrintStream out;
    private InventoryView view;
    boolean online = true;

    StandInPlayer(String name, boolean op, String prefix, Set<String> permissions, PrintStream out) {
        this.name = name;
        this.op = op;
        this.prefix = prefix;
        this.permissions = permissions;
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The same for the same name at every join, as on a server in offline mode. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    @Override
    public Location getLocation() {
        return new Location();
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        out.println("[" + name + "] hears " + sound);
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /** Prints the title, then each filled slot's number, item type, name and lore. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        view = new InventoryView(this, inventory);
        out.println("[" + name + "] opens " + inventory.getName() + " (" + inventory.getSize() + " slots)");
        for(int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if(item == null)
                continue;
            List<String> lore = item.getItemMeta().getLore();
            out.println("[" + name + "]   slot " + slot + " " + item.getType() + ": " + item.getItemMeta().getDisplayName()
                    + (lore == null ? "" : " | " + String.join(" | ", lore)));
        }
        return view;
    }

    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public void closeInventory() {
        view = null;
    }
}
