/*
 * Holds the shared state and routines behind the chat plugin: a single instance, created when the
 * class first loads, that finds the plugin registered as "LieChat" and reads and writes its
 * config. Per-player chat cooldowns are kept as an absolute expiry second, and a pending typed
 * action (muting, unmuting, edit.slowmode, edit.prefix, announcement) is kept per player until
 * handleAction consumes a message from that player. The settings GUI items read per-player values
 * under "players.<uuid>.<setting>" and global values under "global.*". setupChat and
 * setupPermissions must run before getFormattedMessage, showSettingsGui or handleAction, because
 * those use the Vault providers the setup methods store.
 */
package co.cyraren.liechat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Helper {

    /**
     * Raw prefix with '&' color codes; updateDefaultPrefix replaces it with the "global.prefix"
     * config value, still untranslated.
     */
    private String DEFAULT_PREFIX = "&9&lLieChat> &r";

    private JavaPlugin plugin;
    /**
     * Maps each player to the epoch second at which their slowmode wait ends; entries stay until a
     * slowmode change clears the whole map.
     */
    private HashMap<Player, Integer> chatted;
    /**
     * Maps a player to the name of the action whose input they still have to type; having a key
     * here is what performingAction reports.
     */
    private HashMap<Player, String> playerActions;

    private Chat chat = null;
    private Permission perms = null;

    /**
     * Built eagerly, so the constructor's lookup of the plugin by name runs on the first access to
     * this class.
     */
    private static Helper helper = new Helper();

    public static Helper getHelper() {
        return helper;
    }

    private Helper() {
        this.chatted = new HashMap<Player, Integer>();
        this.playerActions = new HashMap<Player, String>();

        plugin = (JavaPlugin) Bukkit.getServer().getPluginManager().getPlugin("LieChat");
    }

    /**
     * Translates the '&' codes on every call, e.g. "&9&lLieChat> &r" becomes "§9§lLieChat> §r ".
     */
    protected String getDefaultPrefix() {
        return ChatColor.translateAlternateColorCodes('&', DEFAULT_PREFIX);
    }

    /**
     * Writes the current prefix into the config only when "global.prefix" is missing, saving and
     * reloading it; either way DEFAULT_PREFIX then takes the config value, so handleAction calls
     * this after storing a new prefix.
     */
    protected void updateDefaultPrefix() {
        if(!plugin.getConfig().isSet("global.prefix")) {
            plugin.getConfig().set("global.prefix", DEFAULT_PREFIX);
            plugin.saveConfig();
            plugin.reloadConfig();
        }

        DEFAULT_PREFIX = plugin.getConfig().getString("global.prefix");
    }

    /**
     * Stores Vault's registered Chat provider, which getFormattedMessage uses for player prefixes,
     * and reports whether one was obtained.
     */
    protected boolean setupChat() {
        RegisteredServiceProvider<Chat> rsp = Bukkit.getServer().getServicesManager().getRegistration(Chat.class);
        chat = rsp.getProvider();

        return chat != null;
    }

    protected Chat getChat() {
        return chat;
    }

    /**
     * Stores Vault's Permission provider, used for the admin and staff checks in showSettingsGui
     * and handleAction.
     */
    protected boolean setupPermissions() {
        RegisteredServiceProvider<Permission> rsp = Bukkit.getServer().getServicesManager().getRegistration(Permission.class);
        perms = rsp.getProvider();

        return perms != null;
    }

    protected Permission getPermissions() {
        return perms;
    }

    /**
     * Sends message to every online player, and also plays a hit sound for each player whose name
     * appears in original, ignoring case.
     */
    protected void sendToAll(String message, String original) {
        for(Player p : plugin.getServer().getOnlinePlayers()) {
            if (original.toLowerCase().contains(p.getName().toLowerCase()))
                p.playSound(p.getLocation(), Sound.SUCCESSFUL_HIT, 1, 10);
            p.sendMessage(message);
        }
    }

    /**
     * Reloads the config first so the delay reflects edits on disk, then stores the expiry second;
     * e.g. now at 1000 s with delay "2" stores 1002. Integer.parseInt throws NumberFormatException
     * if the delay is not an integer string.
     */
    protected void setChatTime(Player player) {
        plugin.reloadConfig();
        int delay = Integer.parseInt(plugin.getConfig().getString("global.delay"));
        int seconds = (int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + delay;
        chatted.put(player, seconds);
    }

    /**
     * Returns 0 for a player never recorded, otherwise expiry minus now, which goes negative once
     * the wait is over: stored 1002 checked at 1005 gives -3. So any value of 0 or less means the
     * player may chat.
     */
    protected int timeLeft(Player player) {
        if(!chatted.containsKey(player)) return 0;
        int now = (int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        return chatted.get(player) - now;
    }

    /**
     * The lore says ENABLED only when "joinQuitMessages" equals "true" ignoring case; an unset
     * setting comes back as "" and shows DISABLED.
     */
    protected ItemStack getDoorItemStack(Player player) {
        ItemStack item = new ItemStack(Material.WOOD_DOOR);
        ItemMeta itemMeta = item.getItemMeta();

        itemMeta.setDisplayName("Player Join/Quit Messages");
        List<String> itemLore = new ArrayList<String>();
        itemLore.add(ChatColor.WHITE + "Toggle whether you see player join/quit messages.");
        itemLore.add(ChatColor.WHITE + "This does not hide staff join/quit messages.");
        if(getPlayerSetting(player, "joinQuitMessages").equalsIgnoreCase("true"))
            itemLore.add(ChatColor.WHITE + "This option is currently " + ChatColor.GREEN + "ENABLED");
        else
            itemLore.add(ChatColor.WHITE + "This option is currently " + ChatColor.RED + "DISABLED");

        itemMeta.setLore(itemLore);
        item.setItemMeta(itemMeta);
        return item;
    }

    /**
     * Same pattern as the door item, reading the "playerChat" setting instead.
     */
    protected ItemStack getRedstoneItemStack(Player player) {
        ItemStack item = new ItemStack(Material.REDSTONE);
        ItemMeta itemMeta = item.getItemMeta();

        itemMeta.setDisplayName("Player Chat");
        List<String> itemLore = new ArrayList<String>();
        itemLore.add(ChatColor.WHITE + "Toggle whether you see player chat.");
        itemLore.add(ChatColor.WHITE + "This does not hide staff chat.");
        if(getPlayerSetting(player, "playerChat").equalsIgnoreCase("true"))
            itemLore.add(ChatColor.WHITE + "This option is currently " + ChatColor.GREEN + "ENABLED");
        else
            itemLore.add(ChatColor.WHITE + "This option is currently " + ChatColor.RED + "DISABLED");

        itemMeta.setLore(itemLore);
        item.setItemMeta(itemMeta);
        return item;
    }

    /**
     * Fixed item with no player or config state; the same holds for the note block, torch and wool
     * items.
     */
    protected ItemStack getTntItemStack() {
        ItemStack item = new ItemStack(Material.TNT);
        ItemMeta itemMeta = item.getItemMeta();

        itemMeta.setDisplayName("Mute Player");
        List<String> itemLore = new ArrayList<String>();
        itemLore.add(ChatColor.WHITE + "Mute a Player");

        itemMeta.setLore(itemLore);
        item.setItemMeta(itemMeta);
        return item;
    }

    protected ItemStack getNoteBlockItemStack() {
        ItemStack item = new ItemStack(Material.NOTE_BLOCK);
        ItemMeta itemMeta = item.getItemMeta();

        itemMeta.setDisplayName("Unmute Player");
        List<String> itemLore = new ArrayList<String>();
        itemLore.add(ChatColor.WHITE + "Unmute a Player");

        itemMeta.setLore(itemLore);
        item.setItemMeta(itemMeta);
        return item;
    }

    /**
     * Reports silenced only when "global.silent" is set and equals exactly "true", matched with
     * case, unlike the per-player checks.
     */
    protected ItemStack getLeverItemStack() {
        ItemStack item = new ItemStack(Material.LEVER);
        ItemMeta itemMeta = item.getItemMeta();

        itemMeta.setDisplayName("Toggle Chat Silence");
        List<String> itemLore = new ArrayList<String>();
        itemLore.add(ChatColor.WHITE + "Toggles whether or not the chat is currently silenced.");
        if(plugin.getConfig().isSet("global.silent") && plugin.getConfig().getString("global.silent").equals("true"))
            itemLore.add(ChatColor.WHITE + "Chat is currently silenced.");
        else
            itemLore.add(ChatColor.WHITE + "Chat is not currently silenced.");

        itemMeta.setLore(itemLore);
        item.setItemMeta(itemMeta);
        return item;
    }

    /**
     * Prints "global.delay" through get(), so the lore shows whatever value is stored, string or
     * number.
     */
    protected ItemStack getPotionItemStack() {
        ItemStack item = new ItemStack(Material.POTION);
        ItemMeta itemMeta = item.getItemMeta();

        itemMeta.setDisplayName("Edit Chat Slowmode");
        List<String> itemLore = new ArrayList<String>();
        itemLore.add(ChatColor.WHITE + "Edit the number of seconds between messages for normal players.");
        itemLore.add(ChatColor.WHITE + "Current value: " + ChatColor.BLUE + plugin.getConfig().get("global.delay") + ChatColor.WHITE + " seconds.");

        itemMeta.setLore(itemLore);
        item.setItemMeta(itemMeta);
        return item;
    }

    protected ItemStack getRedstoneTorchItemStack() {
        ItemStack item = new ItemStack(Material.REDSTONE_TORCH_ON);
        ItemMeta itemMeta = item.getItemMeta();

        itemMeta.setDisplayName("Create an Announcement");
        List<String> itemLore = new ArrayList<String>();
        itemLore.add(ChatColor.WHITE + "Create an announcement in chat.");

        itemMeta.setLore(itemLore);
        item.setItemMeta(itemMeta);
        return item;
    }

    protected ItemStack getRedWoolItemStack() {
        // Red wool comes from passing the RED dye data value as the item's damage value.
        ItemStack item = new ItemStack(Material.WOOL, 1, DyeColor.RED.getData());
        ItemMeta itemMeta = item.getItemMeta();

        itemMeta.setDisplayName("Clear Chat");
        List<String> itemLore = new ArrayList<String>();
        itemLore.add(ChatColor.WHITE + "Clear the chat.");

        itemMeta.setLore(itemLore);
        item.setItemMeta(itemMeta);
        return item;
    }

    /**
     * The cut counts on the prefix ending in "&r ", which the default has and which handleAction
     * appends to new prefixes; translated, those are the last three characters, so "§9§lLieChat>
     * §r " shows as "§9§lLieChat> ".
     */
    protected ItemStack getSignItemStack() {
        ItemStack item = new ItemStack(Material.SIGN);
        ItemMeta itemMeta = item.getItemMeta();

        itemMeta.setDisplayName("Edit Plugin Prefix");
        List<String> itemLore = new ArrayList<String>();
        // Drop the trailing reset code and space from the prefix
        itemLore.add(ChatColor.WHITE + "Replace " + getDefaultPrefix().substring(0, getDefaultPrefix().length() - 3) + ChatColor.WHITE + " with something else.");

        itemMeta.setLore(itemLore);
        item.setItemMeta(itemMeta);
        return item;
    }

    /**
     * Admin is checked first, so a player with both permissions gets the admin layout: nine items
     * in 18 slots, including the prefix sign. Staff get eight items without the sign, with the
     * first four shifted to odd slots, and everyone else gets a 9-slot inventory with only the two
     * personal toggles.
     */
    protected void showSettingsGui(Player player) {
        if(getPermissions().has(player, "liechat.admin")) {
            Inventory settings = Bukkit.createInventory(null, 18, "Chat Settings");
            settings.setItem(0, getDoorItemStack(player));
            settings.setItem(2, getRedstoneItemStack(player));
            settings.setItem(4, getTntItemStack());
            settings.setItem(6, getNoteBlockItemStack());
            settings.setItem(8, getSignItemStack());
            settings.setItem(10, getLeverItemStack());
            settings.setItem(12, getPotionItemStack());
            settings.setItem(14, getRedstoneTorchItemStack());
            settings.setItem(16, getRedWoolItemStack());

            player.openInventory(settings);
        } else if(getPermissions().has(player, "liechat.staff")) {
            Inventory settings = Bukkit.createInventory(null, 18, "Chat Settings");
            settings.setItem(1, getDoorItemStack(player));
            settings.setItem(3, getRedstoneItemStack(player));
            settings.setItem(5, getTntItemStack());
            settings.setItem(7, getNoteBlockItemStack());
            settings.setItem(10, getLeverItemStack());
            settings.setItem(12, getPotionItemStack());
            settings.setItem(14, getRedstoneTorchItemStack());
            settings.setItem(16, getRedWoolItemStack());

            player.openInventory(settings);
        } else {
            Inventory settings = Bukkit.createInventory(null, 9, "Chat Settings");
            settings.setItem(3, getDoorItemStack(player));
            settings.setItem(5, getRedstoneItemStack(player));

            player.openInventory(settings);
        }
    }

    /**
     * Keys the value by UUID rather than by name, then saves and reloads so the file and the
     * in-memory config agree.
     */
    protected void setPlayerSetting(Player player, String setting, String value) {
        plugin.getConfig().set("players." + player.getUniqueId() + "." + setting, value);
        plugin.saveConfig();
        plugin.reloadConfig();
    }

    /**
     * Returns "" instead of null for unset settings, so callers can use equalsIgnoreCase without a
     * null check.
     */
    protected String getPlayerSetting(Player player, String setting) {
        String s = plugin.getConfig().getString("players." + player.getUniqueId() + "." + setting);
        return s == null ? "" : s;
    }

    protected boolean performingAction(Player player) {
        return playerActions.containsKey(player);
    }

    /**
     * Returns null when no action is pending.
     */
    protected String currentAction(Player player) {
        return playerActions.get(player);
    }

    protected void setAction(Player player, String action) {
        playerActions.put(player, action);
    }

    protected void removeAction(Player player) {
        playerActions.remove(player);
    }

    /**
     * Stored as the strings "true" or "false", like the other per-player settings.
     */
    protected void setMuted(Player player, boolean muted) {
        if(muted)
            setPlayerSetting(player, "muted", "true");
        else
            setPlayerSetting(player, "muted", "false");
    }

    /**
     * Muted only when the key exists and its value is "true", ignoring case.
     */
    protected boolean isMuted(Player player) {
        if(plugin.getConfig().isSet("players." + player.getUniqueId() + ".muted") && getPlayerSetting(player, "muted").equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    /**
     * Compares names ignoring case against online players only.
     */
    protected boolean isOnline(String player) {
        for(Player p : plugin.getServer().getOnlinePlayers()) {
            if(p.getName().equalsIgnoreCase(player))
                return true;
        }
        return false;
    }

    /**
     * Returns null when no online player matches, so handleAction checks isOnline with the same
     * name first.
     */
    protected Player getPlayer(String player) {
        for(Player p : plugin.getServer().getOnlinePlayers()) {
            if(p.getName().equalsIgnoreCase(player))
                return p;
        }
        return null;
    }

    /**
     * Accepts exactly what Integer.parseInt accepts, so "-5" passes while "2.5", "" or a value
     * beyond the int range fails.
     */
    protected static boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
        } catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Chooses "format.op" or "format.normal" by operator status and fills {PREFIX}, {NAME} and
     * {MESSAGE}. The message's '&' codes are translated and then stripped, so "&cHi" appears as
     * "Hi", while codes in the template and prefix are translated at the end.
     */
    public String getFormattedMessage(Player player, String message) {
        String prefix = chat.getPlayerPrefix(player);
        String name = player.getName();
        String str = plugin.getConfig().getString("format." + (player.isOp() ? "op" : "normal")).replace("{PREFIX}", prefix).replace("{NAME}", name).replace("{MESSAGE}", ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', message)));

        return ChatColor.translateAlternateColorCodes('&', str);
    }

    /**
     * Precondition: the player must have a pending action, because current is dereferenced without
     * a null check. Each branch clears the action except the refused admin mute, which leaves
     * "muting" pending so the next message is read as another name. Action names not listed here
     * also stay pending.
     */
    protected void handleAction(Player player, String message) {
        String current = currentAction(player);

        if(current.equalsIgnoreCase("muting")) {
            if(isOnline(message)) {
                // getPlayer cannot return null here, because isOnline just matched the same name.
                if(getPermissions().has(getPlayer(message), "liechat.admin")) {
                    player.sendMessage(getDefaultPrefix() + "Admins cannot be muted, silly!");
                    getPlayer(message).sendMessage(getDefaultPrefix() + ChatColor.BOLD + player.getName() + ChatColor.RESET + " just tried to mute you (they failed).");
                    return;
                }
                setMuted(getPlayer(message), true);
                player.sendMessage(getDefaultPrefix() + ChatColor.RED + message + ChatColor.RESET + " has been muted!");
                getPlayer(message).sendMessage(getDefaultPrefix() + "You have been muted by " + ChatColor.BLUE + player.getName());
                playerActions.remove(player);
            } else {
                player.sendMessage(getDefaultPrefix() + ChatColor.RED + message + ChatColor.RESET + " is not online!");
                player.sendMessage(getDefaultPrefix() + "Action cancelled.");
                playerActions.remove(player);
            }
        } else if(current.equalsIgnoreCase("unmuting")) {
            if(isOnline(message)) {
                setMuted(getPlayer(message), false);
                player.sendMessage(getDefaultPrefix() + ChatColor.RED + message + ChatColor.RESET + " has been unmuted!");
                getPlayer(message).sendMessage(getDefaultPrefix() + "You have been unmuted by " + ChatColor.BLUE + player.getName());
                playerActions.remove(player);
            } else {
                player.sendMessage(getDefaultPrefix() + ChatColor.RED + message + ChatColor.RESET + " is not online!");
                player.sendMessage(getDefaultPrefix() + "Action cancelled.");
                playerActions.remove(player);
            }
        } else if(current.equalsIgnoreCase("edit.slowmode")) {
            if(isNumeric(message)) {
                // Drops every stored cooldown so no player keeps an expiry computed from the old
                // delay; the value is saved as a string, which setChatTime parses.
                chatted.clear();
                plugin.getConfig().set("global.delay", message);
                plugin.saveConfig();
                plugin.reloadConfig();
                sendToAll(getDefaultPrefix() + "Slowmode set to " + ChatColor.BLUE + message + ChatColor.RESET + " seconds.", "");
                playerActions.remove(player);
            } else {
                player.sendMessage(getDefaultPrefix() + "Invalid number entered.");
                player.sendMessage( getDefaultPrefix() + "Action cancelled.");
                playerActions.remove(player);
            }
        } else if(current.equalsIgnoreCase("edit.prefix")) {
            if(getPermissions().has(player, "liechat.admin")) {
                if (!message.equalsIgnoreCase("cancel")) {
                    // Appending "&r " gives every prefix set this way the reset-and-space ending
                    // that getSignItemStack trims; typing "cancel" in any case aborts instead.
                    plugin.getConfig().set("global.prefix", (message + "&r "));
                    plugin.saveConfig();
                    plugin.reloadConfig();
                    player.sendMessage(getDefaultPrefix() + "Your new prefix has been set.");
                    playerActions.remove(player);
                    // Loads the just-saved prefix into DEFAULT_PREFIX; the confirmation above was
                    // still sent with the old prefix.
                    updateDefaultPrefix();
                } else {
                    player.sendMessage(getDefaultPrefix() + "Action cancelled.");
                    playerActions.remove(player);
                }
            } else {
                player.sendMessage( getDefaultPrefix() + "Action cancelled. Your permissions changed.");
                playerActions.remove(player);
            }
        } else if(current.equalsIgnoreCase("announcement")) {
            if (!message.equalsIgnoreCase("cancel")) {
                // Five blank lines sent to everyone push older chat up before the announcement
                // line.
                for(int i = 0; i < 5; i++)
                    sendToAll("", "");
                sendToAll(ChatColor.AQUA + "" + ChatColor.ITALIC + player.getName() + " >> " + message, "");
                playerActions.remove(player);
            } else {
                player.sendMessage(getDefaultPrefix() + "Action cancelled.");
                playerActions.remove(player);
            }
        }
    }
}
