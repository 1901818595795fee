package co.cyraren.liechat;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/***
 * 
 * This class is used to handle Bukkit events.
 *
 */
public class EventListener implements Listener {
	
	private JavaPlugin plugin;
	private Helper helper = null;
	
	/**
	 * The helper is fetched once here, so Helper.getHelper() must already return a usable instance
	 * when this listener is created.
	 */
	protected EventListener(JavaPlugin pl){
		this.plugin = pl;
		this.helper = Helper.getHelper();
	}
	
	/***
	 * 
	 * Join event handler
	 *
	 */
	@EventHandler
	public void onPlayerJoinEvent(PlayerJoinEvent event) {
		
		//Suppress the default join message.
		event.setJoinMessage(null);
		
		//Broadcast message to all online users
		for(Player pl: plugin.getServer().getOnlinePlayers()) {
			//Skip users who opted out of JOIN/QUIT messages, unless they are the joining player or staff
			if(!(plugin.getConfig().isSet("players." + pl.getUniqueId() + ".joinQuitMessages") 
					&& helper.getPlayerSetting(pl, "joinQuitMessages").equalsIgnoreCase("true"))
					&& !pl.equals(event.getPlayer()) && !helper.getPermissions().has(pl, "liechat.staff")
					&& !helper.getPermissions().has(pl, "liechat.admin")) continue;
			
			//Send the message to the player.
			pl.sendMessage(
					helper.getDefaultPrefix() + "Player " + ChatColor.BLUE + event.getPlayer().getName() + 
					ChatColor.RESET + " has joined the server!");
			
		}
		// If either key is missing, both keys are rewritten to "true". A player who had turned off
		// only one of them has it switched back on.
		if(!plugin.getConfig().isSet("players." + event.getPlayer().getUniqueId() + ".joinQuitMessages") 
				|| !plugin.getConfig().isSet("players." + event.getPlayer().getUniqueId() + ".playerChat")){
			//There is no configuration loaded or set so create one!
			
			//Set the defaults.
			plugin.getConfig().set("players." + event.getPlayer().getUniqueId() + ".joinQuitMessages", "true");
			plugin.getConfig().set("players." + event.getPlayer().getUniqueId() + ".playerChat", "true");
			
			//Save and reload the config.
			plugin.saveConfig();
			// The reload re-reads the file just written, so later getConfig calls see the defaults
			// as saved.
			plugin.reloadConfig();
			
			//It looks like the user setup the chat for the first time, send them a special message.
			
			event.getPlayer().sendMessage(helper.getDefaultPrefix() + 
					"Hey there! Be sure to setup the chat as you like it by using " +
					ChatColor.RED + "/chat" + ChatColor.RESET + "!");
		}
		
	}
	
	/***
	 * 
	 * Leave event handler
	 *
	 */
	@EventHandler()
	public void onPlayerLeaveEvent(PlayerQuitEvent event) {
		
		//Suppress the default quit message.
		event.setQuitMessage(null);
		
		//Broadcast message to all online users
		for(Player pl: plugin.getServer().getOnlinePlayers()) {
			//Skip users who opted out of JOIN/QUIT messages, unless they are the leaving player or staff
			if(!(plugin.getConfig().isSet("players." + pl.getUniqueId() + ".joinQuitMessages") 
					&& helper.getPlayerSetting(pl, "joinQuitMessages").equalsIgnoreCase("true"))
					&& !pl.equals(event.getPlayer()) && !helper.getPermissions().has(pl, "liechat.staff")
					&& !helper.getPermissions().has(pl, "liechat.admin")) continue;
			
			pl.sendMessage(
					helper.getDefaultPrefix() + "Player " + ChatColor.BLUE + event.getPlayer().getName() + 
					ChatColor.RESET + " has left the server.");
			
		}
		
		//Clear the player's action
		helper.removeAction(event.getPlayer());
	}
	
	/***
	 * Command event handler - Used to override /me and /tell
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
		
		//The player that is sending the command
		Player p = e.getPlayer();
		
		// Takes the first word and strips every "/", so "/tell Bob hi" gives "tell". Matching
		// below ignores case, so "/TELL" is handled too.
		String command = e.getMessage().split(" ")[0].replace("/", "");
		
		//The arguments are every word after the command, if any.
		String[] args = new String[((e.getMessage().split(" ").length - 1) <= 0 ? 0 : (e.getMessage().split(" ").length-1))];
		
		//The index of the array 
		int m = 0;
		
		//If there are arguments
		if((e.getMessage().split(" ").length-1) > 0) {
			
			//Get the arguments
			for(int i = 0; i < e.getMessage().split(" ").length; i++) {
				// Because the split is on single spaces, repeated spaces yield empty words. For
				// example, "/tell  Bob hi" gives args ["", "Bob", "hi"], and the lookup then uses
				// "" as the player name.
				String s = e.getMessage().split(" ")[i];
				if(i > 0) {
					// m always equals i - 1, so args holds every word after the command in order.
					args[m] = s;
					m++;
				}
			}
			
		}
		
		// Cancelling at HIGHEST priority keeps the server's own /tell, /msg, /whisper and /r from
		// running. This handler sends the message instead.
		if(command.equalsIgnoreCase("tell") /* /tell */
				|| command.equalsIgnoreCase("msg") /* /msg */
				|| command.equalsIgnoreCase("whisper") /* /whisper */
				|| command.equalsIgnoreCase("r")) { /* /r */
			
			//Disable all tell commands.
			e.setCancelled(true);
			
			//If the player is muted.
			if(helper.isMuted(p)) {
				p.sendMessage(helper.getDefaultPrefix() + "You cannot send messages because you are muted.");
				return;
			}
			
			//If there are arguments.
			if(args.length >= 2) {
				
				//Make sure the player is online.
				if(plugin.getServer().getPlayer(args[0]) == null
						|| !plugin.getServer().getPlayer(args[0]).isOnline()) {
					//The player is not online let them know.
					p.sendMessage(helper.getDefaultPrefix() + "That player is not online!");
					return;
				}
				//Get the player.
				Player receiver = plugin.getServer().getPlayer(args[0]);
				
				//Message to send.
				String msg = "";
				
				//Format the message.
				for(int i = 1; i < args.length; i++) {
					// Every word gets a trailing space. "/tell Bob hi there" sends "hi there " to
					// Bob.
					msg += args[i] + " ";
				}
				
				//Make sure they are not sending a message to themselves.
				if(p.getUniqueId().equals(receiver.getUniqueId())) {
					// This check comes after the online lookup, so an offline name always gets
					// "not online" first.
					p.sendMessage(helper.getDefaultPrefix() + "You cannot send messages to yourself!");
					return;
				}
				
				//Send the message to the receiving player.
				receiver.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + p.getName() + " -> " + receiver.getName() + ChatColor.RESET +
						"  " + msg);
				
				//Send the message to the sending player.
				p.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + p.getName() + " -> " + receiver.getName() + ChatColor.RESET +
						"  " + msg);				
				// The sender and the receiver get the same "A -> B" line.
				return;
			}else {
				
				// /r is treated like /tell, so it also expects <player> <message>.
				p.sendMessage(helper.getDefaultPrefix() + "Usage: /tell <player> <message>");
				return;
			}
			
		} else if(command.equalsIgnoreCase("me")) { /* /me */
		
			//Disable all me commands.
			e.setCancelled(true); 
			
			//Return if the player is muted.
			if(helper.isMuted(p)) {
				p.sendMessage(helper.getDefaultPrefix() + "You cannot do that because you are muted.");
				return;
			}	
			
			//If there are arguments.
			if(args.length >= 1) {
				
				//The message to broadcast.
				String msg = "";
				
				//Format message.
				for(String s: args) {
					// The words are joined the same way as for /tell, leaving a trailing space.
					msg += s + " ";
				}
				
				//Broadcast message.
				helper.sendToAll(ChatColor.GREEN + "" + ChatColor.BOLD + "" + ChatColor.ITALIC + p.getName() + ChatColor.GREEN + 
						"" + ChatColor.ITALIC + " " + msg, msg);
				
			} else {
								
				p.sendMessage(helper.getDefaultPrefix() + "Usage: /me <message>");
				return;
			}
		
		} else if(command.equalsIgnoreCase("lcreload")) {
 /* Admin command to reload the plugin configuration */
			
			//Disable all lcreload commands.
			e.setCancelled(true); 
			
			//If the player has permission.
			if(p.hasPermission("liechat.admin")) {
				//Reload the configuration.
				p.sendMessage(helper.getDefaultPrefix() + "LieChat Configuration Reloading...");
				// This re-reads the file and drops in-memory changes that were not saved. Every
				// setter in this class saves before it reloads.
				plugin.reloadConfig();
				p.sendMessage(helper.getDefaultPrefix() + "Done.");
			} else {
				//The player does not have permission.
				p.sendMessage(helper.getDefaultPrefix() + "You do not have permission to do that!");
			}
			
		} else {
			// Commands not matched here are not cancelled, so the server processes them normally.
			return;
		}
		
	}
	
	/***
	 * 
	 * Chat event handler.
	 * 
	 */
	@EventHandler
	public void onPlayerChatEvent(AsyncPlayerChatEvent event) {
		//Cancel the event; the message is re-broadcast by this handler instead.
		event.setCancelled(true);
		
		// AsyncPlayerChatEvent can fire off the main server thread. Everything below, including
		// the config writes, runs on that thread.
		Player p = event.getPlayer();
		
		// A pending action consumes the chat line as its input. This happens before the mute,
		// silence and slowmode checks, so the text is never broadcast.
		if(helper.performingAction(p)) {
			helper.handleAction(p, event.getMessage());
			return;
		}
		
		//Checks if the player is muted, if so cancel the chat event.
		if(helper.isMuted(p)) { 
			// The event was already cancelled at the top, so a muted player's text reaches no one
			// else.
			p.sendMessage(helper.getDefaultPrefix() + "Your message was not sent because you have been muted by a member of staff.");
			return; 
		}
		
		//Gets the formated message using our own handling, check this method.
		String msg = helper.getFormattedMessage(p, event.getMessage());
		
		//If there is no player chat configuration loaded
		if(!plugin.getConfig().isSet("players." + p.getUniqueId() + ".joinQuitMessages") 
				|| !plugin.getConfig().isSet("players." + p.getUniqueId() + ".playerChat")){
			//There is no configuration loaded or set so create one!
			
			//Set the defaults.
			plugin.getConfig().set("players." + p.getUniqueId() + ".joinQuitMessages", "true");
			// These are the same defaults as on join. They cover a player whose entries are
			// missing by the time they chat.
			plugin.getConfig().set("players." + p.getUniqueId() + ".playerChat", "true");
			
			//Save and reload the config.
			plugin.saveConfig();
			plugin.reloadConfig();
					
		}
		
		//If the player is not staff
		if(!helper.getPermissions().has(p, "liechat.staff") && !helper.getPermissions().has(p, "liechat.admin") ) {
			
			//If the chat is silenced
			if(plugin.getConfig().isSet("global.silent") 
					&& plugin.getConfig().getString("global.silent").equalsIgnoreCase("true")) {
				
				// Only non-staff are blocked. Silence is checked before slowmode, so a rejected
				// message does not start a cooldown.
				p.sendMessage(helper.getDefaultPrefix() + "The chat is currently in silent mode.");
				return;
			}
			
			// The value is in seconds, as the message below shows. Anything at or below zero means
			// the player may chat.
			int time = helper.timeLeft(p);
			
			//If the player is on chat slowmode
			if(time > 0) {
				p.sendMessage(helper.getDefaultPrefix() + "You must wait " + 
						ChatColor.BLUE + time + ChatColor.RESET + " seconds to send another message.");
				// This returns before setChatTime, so a rejected message does not restart the
				// wait.
				return;
			}
			
			//Send the message to all of the players online.
			for(Player pl: plugin.getServer().getOnlinePlayers()) {
				
				//Skip users who opted out of PLAYER CHAT, unless they are the sender or staff
				if(!(plugin.getConfig().isSet("players." + pl.getUniqueId() + ".playerChat")
					&& helper.getPlayerSetting(pl, "playerChat").equalsIgnoreCase("true"))
						&& !pl.equals(p) && !helper.getPermissions().has(pl, "liechat.staff")
						&& !helper.getPermissions().has(pl, "liechat.admin")) continue;
				
				//Check to see if the user's name is in the message.
				if(event.getMessage().toLowerCase().contains(pl.getName().toLowerCase())) {
					//Play a sound to notify this user they were mentioned.
					pl.playSound(pl.getLocation(), Sound.SUCCESSFUL_HIT, 1, 10);
				}
				
				// The sender always receives their own message, because pl.equals(p) bypasses the
				// playerChat opt-out.
				pl.sendMessage(msg);
				
			}
			//Set the players chat time.
			helper.setChatTime(p);
		} else {
			//Send to everyone if hes staff or has admin permission.
			helper.sendToAll(msg, event.getMessage());
		}
		
	}
	
	/***
	 * 
	 * Inventory click handler.
	 * 
	 */
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		
		// getWhoClicked returns a HumanEntity, and this cast treats it as a Player.
		Player p = (Player) event.getWhoClicked();
		
		//If the user clicked inventory is null or clicked inventory is empty.
		if(event.getClickedInventory() == null || event.getClickedInventory().getName().isEmpty()) return;
		
		//If the inventory is not our multi-purpose inventory return.
		if(!event.getClickedInventory().getName().equalsIgnoreCase("Chat Settings")) return;
		
		//Cancel the event.
		event.setCancelled(true);
		
		//If they clicked JOIN/QUIT
		if(event.getCurrentItem().equals(helper.getDoorItemStack(p))) {
			//If they have joinQuit messages enabled
			if(helper.getPlayerSetting(p, "joinQuitMessages").equalsIgnoreCase("true")) {
				//disable them
				helper.setPlayerSetting(p, "joinQuitMessages", "false");
			} else {
				//Enable them
				helper.setPlayerSetting(p, "joinQuitMessages", "true");
			}
			//Reopen the inventory for them.
			helper.showSettingsGui(p);
		} else if(event.getCurrentItem().equals(helper.getRedstoneItemStack(p))) { /* If they clicked PLAYER CHAT */
			//If they player chat is true
			if(helper.getPlayerSetting(p, "playerChat").equalsIgnoreCase("true")) {
				//Disable it
				helper.setPlayerSetting(p, "playerChat", "false");
			} else {
				//Enable it
				helper.setPlayerSetting(p, "playerChat", "true");
			}
			//Reopen the inventory for them.
			helper.showSettingsGui(p);
		} else if(event.getCurrentItem().equals(helper.getTntItemStack())) { /* If they clicked ACTION TNT */
			
			// Each staff button has its own sub-permission. liechat.admin passes every one of
			// them.
			if(!helper.getPermissions().has(p, "liechat.staff.mute") && !helper.getPermissions().has(p, "liechat.admin")) {
				//Send the player a perms message.
				p.sendMessage(helper.getDefaultPrefix() + ChatColor.RED + ChatColor.BOLD + "Sorry!" + ChatColor.RESET +
						" You do not have the required permissions to do that.");
				return;
			}
			
			//Close the inventory for them
			p.getOpenInventory().close();
			//inform
			p.sendMessage(helper.getDefaultPrefix() + "You are currently performing an action and your chat has been silenced"
					+ " because the action requires input.");
			//Set the mode
			helper.setAction(p, "muting");
		
		} else if(event.getCurrentItem().equals(helper.getNoteBlockItemStack())) { /* If they clicked ACTION NOTEBLOCK */
			
			if(!helper.getPermissions().has(p, "liechat.staff.unmute") && !helper.getPermissions().has(p, "liechat.admin")) {
				//Send the player a perms message.
				p.sendMessage(helper.getDefaultPrefix() + ChatColor.RED + ChatColor.BOLD + "Sorry!" + ChatColor.RESET +
						" You do not have the required permissions to do that.");
				return;
			}
			
			//Close the inventory for them
			p.getOpenInventory().close();
			//inform
			p.sendMessage(helper.getDefaultPrefix() + "You are currently performing an action and your chat has been silenced"
					+ " because the action requires input.");
			//Set the mode
			helper.setAction(p, "unmuting");
		
		} else if(event.getCurrentItem().equals(helper.getLeverItemStack())) { /* If they clicked SILENT LEVER */
			
			if(!helper.getPermissions().has(p, "liechat.staff.silence") && !helper.getPermissions().has(p, "liechat.admin")) {
				//Send the player a perms message.
				p.sendMessage(helper.getDefaultPrefix() + ChatColor.RED + ChatColor.BOLD + "Sorry!" + ChatColor.RESET +
						" You do not have the required permissions to do that.");
				return;
			}
			
			//If chat is silent
			if(plugin.getConfig().isSet("global.silent") 
					&& plugin.getConfig().getString("global.silent").equals("true")) {
				
				//Disable the silence
				
				//Remove the silence switch.
				plugin.getConfig().set("global.silent", null);
				
				//Save and reload configuration.
				plugin.saveConfig();
				// Silence is turned off by removing the key rather than storing "false". The chat
				// handler treats a missing key as not silent.
				plugin.reloadConfig();
				
				//Reshow the inventory so they know.
				helper.showSettingsGui(p);
				
				//Tell everyone
				helper.sendToAll(helper.getDefaultPrefix() + "Chat silence " + ChatColor.RED + "DISABLED", "");
				
			} else {
				
				//Enable silence.
				
				//Set the silence switch.
				plugin.getConfig().set("global.silent", "true");
				
				//Save and reload the configuration
				plugin.saveConfig();
				// The config is saved before the settings GUI is reopened, so the GUI reads the
				// new state.
				plugin.reloadConfig();
				
				//Refresh so they know.
				helper.showSettingsGui(p);
				
				//Tell everyone
				helper.sendToAll(helper.getDefaultPrefix() + "Chat silence " + ChatColor.GREEN + "ENABLED", "");
				
			}
			
		} else if(event.getCurrentItem().equals(helper.getPotionItemStack())) { /* If they clicked SLOWMODE SPEED POTION */
			
			if(!helper.getPermissions().has(p, "liechat.staff.slowmode") && !helper.getPermissions().has(p, "liechat.admin")) {
				//Send the player a perms message.
				p.sendMessage(helper.getDefaultPrefix() + ChatColor.RED + ChatColor.BOLD + "Sorry!" + 
						ChatColor.RESET + " You do not have the required permissions to do that.");
				return;
			}
			
			//Close their inventory.
			p.getOpenInventory().close();
			
			//inform the player see above 
			p.sendMessage(helper.getDefaultPrefix() + "You are currently performing an action and your chat has been silenced"
					+ " because the action requires input.");
			
			//Set the mode
			helper.setAction(p, "edit.slowmode");
			
		} else if(event.getCurrentItem().equals(helper.getRedstoneTorchItemStack())) { /* If they clicked ANNOUNCEMENTS */
			if(!helper.getPermissions().has(p, "liechat.staff.announce") && !helper.getPermissions().has(p, "liechat.admin")) {
				//Send the player a perms message.
				p.sendMessage(helper.getDefaultPrefix() + ChatColor.RED + ChatColor.BOLD + "Sorry!" + ChatColor.RESET +
						" You do not have the required permissions to do that.");
				return;
			}
			
			//Close their inventory
			p.getOpenInventory().close();
			//Inform them of their ignoring chat
			p.sendMessage(helper.getDefaultPrefix() + "You are currently performing an action and your chat has been silenced"
					+ " because the action requires input.");
			//Tell them they can cancel the action
			p.sendMessage(helper.getDefaultPrefix() + "This action provides the ability to cancel by saying "
					+ ChatColor.BLUE + "\"cancel\"" + ChatColor.RESET + "."); 
			//Set the mode
			helper.setAction(p, "announcement");
			
		} else if(event.getCurrentItem().equals(helper.getRedWoolItemStack())) { /* If they clicked CLEAR CHAT */
			if(!helper.getPermissions().has(p, "liechat.staff.clear") && !helper.getPermissions().has(p, "liechat.admin")) {
				//Send the player a perms message.
				p.sendMessage(helper.getDefaultPrefix() + ChatColor.RED + ChatColor.BOLD + "Sorry!" + ChatColor.RESET +
						" You do not have the required permissions to do that.");
				return;
			}
			
			//Send enough blank lines, this number used to refresh the players chat.
			for(int i = 1; i < 200; i++) { 
				// The loop runs 199 times (i = 1 to 199). It sends each online player enough empty
				// lines to push earlier chat out of view.
				helper.sendToAll("", "");
			}
			
			//Tell everyone that the chat was reset.
			helper.sendToAll(ChatColor.RED + p.getName() + " cleared the chat.", "");
			helper.sendToAll(ChatColor.RED + "Please keep the chat appropriate.", "");
			
		} else if(event.getCurrentItem().equals(helper.getSignItemStack())) { /* If they clicked EDIT PREFIX */
			
			// Editing the prefix needs liechat.admin alone. Unlike the other buttons, a denial
			// returns without a message.
			if(!helper.getPermissions().has(p, "liechat.admin")) return;
			//Close the user's inventory
			p.getOpenInventory().close();
			//Inform them of the silencing of chat
			p.sendMessage(helper.getDefaultPrefix() + "You are currently performing an action and your chat has been silenced"
					+ " because the action requires input.");
			//Tell them they can cancel.
			p.sendMessage(helper.getDefaultPrefix() + "This action provides the ability to cancel by saying "
					+ ChatColor.BLUE + "\"cancel\"" + ChatColor.RESET + "."); 
			//Set the action mode.
			helper.setAction(p, "edit.prefix");
		}
		
	}
		
}
