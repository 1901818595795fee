/*
 * Plugin entry point that loads the config, fills defaults and hooks the shared Helper up to
 * Vault. On enable it sets "global.delay" to "2" if missing, registers the event listener and sets
 * both visibility toggles to "true" for online players missing either one. It then stores the
 * Vault providers and loads the prefix. A /chat command from a player opens the settings GUI.
 */
package co.cyraren.liechat;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class LieChat extends JavaPlugin {

    private Helper helper;

    @Override
    public void onEnable() {
        getLogger().info("<LieChat> Enabled");

        saveDefaultConfig();
        reloadConfig();

        // First access to Helper happens here, so its constructor runs while this plugin is loaded
        // and can find it by name.
        helper = Helper.getHelper();

        // Gives setChatTime a delay to parse; the default is held in memory and reaches the file
        // only through a later saveConfig.
        if(!getConfig().isSet("global.delay"))
            getConfig().set("global.delay", "2");

        getServer().getPluginManager().registerEvents(new EventListener(this), this);

        // Covers players already online at enable time, so their toggles read "true" rather than
        // "" and show as ENABLED.
        if(getServer().getOnlinePlayers().size() > 0) {
            for(Player player : getServer().getOnlinePlayers()) {
                if(!getConfig().isSet("players." + player.getUniqueId() + ".joinQuitMessages") || !getConfig().isSet("players." + player.getUniqueId() + ".playerChat")) {
                    getConfig().set("players." + player.getUniqueId() + ".joinQuitMessages", "true");
                    getConfig().set("players." + player.getUniqueId() + ".playerChat", "true");
                    saveConfig();
                    reloadConfig();
                }
            }
        }

        helper.setupPermissions();
        helper.setupChat();

        helper.updateDefaultPrefix();
    }

    @Override
    public void onDisable() {
        this.getLogger().info("<LieChat> Disabled");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
        // Commands from the console, or any other command, return false, so Bukkit shows the
        // command's usage.
        if(sender instanceof Player && command.getName().equalsIgnoreCase("chat")) {
            Player player = (Player) sender;

            helper.showSettingsGui(player);

            return true;
        }
        return false;
    }
}
