/*
 * Drives the LieChat plug-in jar end to end through StandInServer and checks both the lines each
 * player receives and the config.yml the plug-in writes. start builds a new server for each test
 * in a fresh TemporaryFolder, printing into the shared bytes buffer; raw clears that buffer, feeds
 * the scripted lines in order and decodes what they produced, and run strips colour codes from
 * that. Lines within a test build on earlier ones: a player must join before typing, /chat must
 * open the menu before a click on it, and a click that asks for input takes the next line that
 * player types. has, lacks and count make the assertions, and config reads the file back after an
 * action so stored settings can be checked.
 */
package co.cyraren.liechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Each test starts the stand-in server with target/LieChat.jar in a new folder, types lines into it and reads
 * what the players received, colours stripped unless a test asks for the raw output.
 */
public class LieChatTest {

    /**
     * A fresh root for each test, so a config.yml saved by one test never carries into the next;
     * the plug-in's data folder lands under it at plugins/LieChat.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds everything the server prints during a test; raw resets it first, so each raw or run
     * call returns only the output of its own lines.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // The jar must already be built at target/LieChat.jar relative to the working directory;
        // the stream prints UTF-8 with autoflush, so the section sign in raw output decodes
        // intact.
        server = new StandInServer(new File("target/LieChat.jar"), folder.getRoot(), new PrintStream(bytes, true, "UTF-8"));
    }

    /**
     * Because the reset comes before the lines are fed, setup output such as join announcements
     * from an earlier call is never seen by the caller.
     */
    private String raw(String... lines) {
        bytes.reset();
        for(String line : lines)
            server.line(line);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private String run(String... lines) {
        return ChatColor.stripColor(raw(lines));
    }

    private Path configFile() {
        return folder.getRoot().toPath().resolve("plugins/LieChat/config.yml");
    }

    private String config() throws Exception {
        return new String(Files.readAllBytes(configFile()), StandardCharsets.UTF_8);
    }

    /**
     * The failure message carries the whole output so a missing line can be spotted.
     */
    private static void has(String out, String... parts) {
        for(String part : parts)
            assertTrue("\"" + part + "\" missing from:\n" + out, out.contains(part));
    }

    private static void lacks(String out, String... parts) {
        for(String part : parts)
            assertFalse("\"" + part + "\" found in:\n" + out, out.contains(part));
    }

    /**
     * The -1 limit keeps trailing empty pieces, so the piece count minus one equals the number of
     * non-overlapping matches: "a x b x" split on "x" gives "a ", " b " and "", so 2; without the
     * limit the last empty piece would be dropped and this would give 1.
     */
    private static int count(String out, String part) {
        return out.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * The line printed when a player receives an empty message: "[Amy] " followed by the platform
     * line separator, used to count the blank lines sent to clear or space the chat.
     */
    private static String blank(String player) {
        return String.format("[%s] %n", player);
    }

    @Test
    public void enableWritesTheDefaultConfig() throws Exception {
        // Values are quoted, so the plug-in stores them as strings, such as the delay of 2
        // seconds.
        has(config(), "normal: '{PREFIX}{NAME}: {MESSAGE}'", "op: '{PREFIX}&c{NAME}&r: {MESSAGE}'", "delay: '2'",
                "prefix: '&9&lLieChat> &r'");
    }

    @Test
    public void chatCommandOpensTheSettingsForEachRank() {
        // Amy has no permission, Sam only liechat.staff and Bob liechat.admin; the menu size and
        // item count grow with the rank: 2 items in 9 slots, then 8 and 9 in 18 slots, the admin's
        // extra one being the SIGN at slot 8.
        run("join Amy", "join Sam liechat.staff", "join Bob liechat.admin");
        String amy = run("Amy: /chat");
        has(amy, "[Amy] opens Chat Settings (9 slots)", "slot 3 WOOD_DOOR", "slot 5 REDSTONE");
        assertEquals(2, count(amy, " slot "));
        String sam = run("Sam: /chat");
        has(sam, "[Sam] opens Chat Settings (18 slots)", "slot 1 WOOD_DOOR", "slot 16 WOOL");
        assertEquals(8, count(sam, " slot "));
        lacks(sam, "SIGN");
        String bob = run("Bob: /chat");
        has(bob, "[Bob] opens Chat Settings (18 slots)", "slot 8 SIGN: Edit Plugin Prefix | Replace LieChat> with");
        assertEquals(9, count(bob, " slot "));
        // The console sees only its own echoed line, so it gets neither a menu nor a reply.
        assertEquals("[console] /chat" + System.lineSeparator(), run("console: /chat"));
    }

    @Test
    public void joinIsAnnouncedToThoseWhoWantIt() throws Exception {
        String out = run("join Amy", "join Bob");
        has(out, "[Amy] LieChat> Player Bob has joined the server!", "[Bob] LieChat> Player Bob has joined the server!",
                "[Bob] LieChat> Hey there! Be sure to setup the chat as you like it by using /chat!");
        // The default join text never appears, so the plug-in's own announcement replaces it.
        lacks(out, "joined the game");
        // One stored entry for each of the two players who joined.
        assertEquals(2, count(config(), "joinQuitMessages: 'true'"));
        assertEquals(2, count(config(), "playerChat: 'true'"));
        // Slot 3 of Amy's 9-slot menu is the WOOD_DOOR that flips joinQuitMessages, so she stops
        // receiving announcements while Bob still sees his own, and the welcome hint is not
        // repeated when Bob joins again.
        run("Amy: /chat", "click Amy 3");
        out = run("quit Bob", "join Bob");
        lacks(out, "[Amy] LieChat> Player Bob has joined", "Hey there!");
        has(out, "[Bob] LieChat> Player Bob has joined");
    }

    @Test
    public void quitIsAnnouncedToThoseWhoWantIt() {
        run("join Amy", "join Bob", "join Cat", "Amy: /chat", "click Amy 3");
        String out = run("quit Cat");
        // The player leaving still sees their own quit line, while Amy, who opted out, sees
        // nothing.
        has(out, "[Bob] LieChat> Player Cat has left the server.", "[Cat] LieChat> Player Cat has left the server.");
        lacks(out, "[Amy]", "left the game");
    }

    @Test
    public void tellSendsToBothAndRefusesBadUse() {
        run("join Amy", "join Bob", "join Ada liechat.admin");
        // The lowercase "bob" still reaches Bob, and the admin Ada receives no copy of the private
        // message.
        String out = run("Amy: /msg bob hi there");
        has(out, "[Bob] Amy -> Bob  hi there", "[Amy] Amy -> Bob  hi there");
        lacks(out, "Unknown command", "[Ada]");
        has(run("Amy: /tell Bob"), "[Amy] LieChat> Usage: /tell <player> <message>");
        has(run("Amy: /whisper Zed hi"), "[Amy] LieChat> That player is not online!");
        has(run("Amy: /r amy hi"), "[Amy] LieChat> You cannot send messages to yourself!");
        // Slot 4 of an admin's menu followed by a name mutes that player, as the muted replies
        // below show.
        run("Ada: /chat", "click Ada 4", "Ada: Amy");
        out = run("Amy: /tell Bob hi");
        has(out, "[Amy] LieChat> You cannot send messages because you are muted.");
        lacks(out, "[Bob]");
    }

    @Test
    public void meIsShownToEveryone() {
        run("join Amy", "join Bob", "join Ada liechat.admin");
        String out = run("Amy: /me hugs bob");
        // Bob, whose name is in the line, hears SUCCESSFUL_HIT; the line itself goes to every
        // online player, admins included.
        has(out, "[Bob] hears SUCCESSFUL_HIT", "[Bob] Amy hugs bob", "[Ada] Amy hugs bob");
        lacks(out, "Unknown command");
        has(run("Amy: /me waves"), "[Bob] Amy waves");
        has(run("Amy: /me"), "[Amy] LieChat> Usage: /me <message>");
        run("Ada: /chat", "click Ada 4", "Ada: Amy");
        out = run("Amy: /me waves");
        has(out, "[Amy] LieChat> You cannot do that because you are muted.");
        lacks(out, "[Bob]");
    }

    @Test
    public void reloadReadsTheEditedConfigForAdminsOnly() throws Exception {
        run("join Amy", "join Bob liechat.admin");
        // Only the normal format contains "{NAME}: {MESSAGE}", since the op format has "&r"
        // between them, so this edit changes plain players' chat alone.
        Files.write(configFile(), config().replace("{NAME}: {MESSAGE}", "{NAME} says {MESSAGE}").getBytes(StandardCharsets.UTF_8));
        has(run("Bob: /lcreload"), "[Bob] LieChat> LieChat Configuration Reloading...", "[Bob] LieChat> Done.");
        has(run("Amy: hi"), "[Bob] Amy says hi");
        has(run("Amy: /lcreload"), "[Amy] LieChat> You do not have permission to do that!");
    }

    @Test
    public void chatIsFormattedAndHeldByOptOutMuteSilenceAndSlowmode() {
        // Amy gets the prefix &2[VIP], Oli is an op, and Oli's click on slot 5 turns his
        // playerChat off, so he receives none of Amy's lines.
        run("join Amy prefix=&2[VIP]", "join Oli op", "join Cat", "join Bob liechat.admin", "Oli: /chat", "click Oli 5");
        String out = raw("Amy: &chello bob");
        // The "&c" Amy typed shows neither as text nor as a colour; Bob, named in the line, hears
        // the sound, and Amy, the sender, does not.
        has(out, "[Bob] \u00a72[VIP]Amy: hello bob", "[Amy] \u00a72[VIP]Amy: hello bob", "[Cat] \u00a72[VIP]Amy: hello bob",
                "[Bob] hears SUCCESSFUL_HIT");
        lacks(out, "[Oli]", "[Amy] hears");
        has(raw("Oli: hey"), "[Oli] \u00a7cOli\u00a7r: hey");
        // Amy's second line comes within the default 2-second delay, so it is refused.
        has(run("Amy: again"), "[Amy] LieChat> You must wait");
        // Oli still receives the admin's line even though he turned player chat off, and Cat hears
        // the sound because her name is in it.
        has(run("Bob: staff line for cat"), "[Oli] Bob: staff line for cat", "[Cat] hears SUCCESSFUL_HIT");
        run("Bob: /chat", "click Bob 4", "Bob: Cat");
        out = run("Cat: hi");
        has(out, "[Cat] LieChat> Your message was not sent because you have been muted by a member of staff.");
        lacks(out, "[Bob]");
        // Slot 10 silences the chat; the op Oli is held back, while the admin Bob still speaks.
        run("Bob: /chat", "click Bob 10");
        out = run("Oli: quiet?");
        has(out, "[Oli] LieChat> The chat is currently in silent mode.");
        lacks(out, "[Bob]");
        has(run("Bob: still here"), "[Cat] Bob: still here");
    }

    @Test
    public void togglesFlipTheStoredSettings() throws Exception {
        run("join Amy", "Amy: /chat");
        // Each click reopens the menu with the lore updated to the new state.
        has(run("click Amy 3"), "[Amy] opens Chat Settings", "messages. | This option is currently DISABLED",
                "chat. | This option is currently ENABLED");
        has(config(), "joinQuitMessages: 'false'", "playerChat: 'true'");
        has(run("click Amy 5"), "chat. | This option is currently DISABLED");
        has(config(), "playerChat: 'false'");
        has(run("click Amy 3"), "messages. | This option is currently ENABLED");
        has(config(), "joinQuitMessages: 'true'");
    }

    @Test
    public void staffMuteAndUnmuteOnlinePlayersButNotAdmins() throws Exception {
        run("join Amy", "join Sam liechat.staff liechat.staff.mute liechat.staff.unmute", "join Bob liechat.admin");
        // The name is echoed as typed, lowercase here, while Amy is still found.
        has(run("Sam: /chat", "click Sam 5", "Sam: amy"), "[Sam] LieChat> amy has been muted!",
                "[Amy] LieChat> You have been muted by Sam");
        has(config(), "muted: 'true'");
        has(run("Sam: /chat", "click Sam 7", "Sam: Amy"), "[Sam] LieChat> Amy has been unmuted!",
                "[Amy] LieChat> You have been unmuted by Sam");
        has(run("Amy: hi"), "[Sam] Amy: hi");
        has(run("Sam: /chat", "click Sam 5", "Sam: Bob"), "[Sam] LieChat> Admins cannot be muted, silly!",
                "[Bob] LieChat> Sam just tried to mute you (they failed).");
        // An unknown name cancels the pending action, so Sam's next line is ordinary chat again.
        has(run("Sam: Zed"), "[Sam] LieChat> Zed is not online!", "[Sam] LieChat> Action cancelled.");
        has(run("Sam: back"), "[Amy] Sam: back");
        // After the unmute no muted entry still reads 'true'.
        lacks(config(), "muted: 'true'");
    }

    @Test
    public void leverSilencesAndUnsilencesTheChat() throws Exception {
        run("join Amy", "join Bob liechat.admin", "Bob: /chat");
        has(run("click Bob 10"), "[Amy] LieChat> Chat silence ENABLED", "[Bob] LieChat> Chat silence ENABLED",
                "Chat is currently silenced.");
        has(config(), "silent: 'true'");
        has(run("click Bob 10"), "[Amy] LieChat> Chat silence DISABLED", "[Bob] LieChat> Chat silence DISABLED");
        // Turning silence off removes the silent key rather than storing false.
        lacks(config(), "silent");
        has(run("Amy: hi"), "[Bob] Amy: hi");
    }

    @Test
    public void potionSetsTheSlowmodeDelay() throws Exception {
        run("join Amy", "join Bob liechat.admin");
        has(run("Bob: /chat", "click Bob 12", "Bob: 7"), "[Amy] LieChat> Slowmode set to 7 seconds.");
        has(config(), "delay: '7'");
        // Neither a word nor a decimal is accepted as the delay, and the stored 7 stays.
        for(String notWhole : new String[] {"soon", "1.5"})
            has(run("Bob: /chat", "click Bob 12", "Bob: " + notWhole), "[Bob] LieChat> Invalid number entered.",
                    "[Bob] LieChat> Action cancelled.");
        has(config(), "delay: '7'");
    }

    @Test
    public void torchAnnouncesTheNextLine() {
        run("join Amy", "join Bob liechat.admin");
        String out = run("Bob: /chat", "click Bob 14", "Bob: Restart soon");
        // The announcement is preceded by five blank lines for each receiving player.
        assertEquals(5, count(out, blank("Amy")));
        has(out, "[Amy] Bob >> Restart soon");
        out = run("Bob: /chat", "click Bob 14", "Bob: cancel");
        has(out, "[Bob] LieChat> Action cancelled.");
        lacks(out, "[Amy]");
    }

    @Test
    public void woolClearsTheChat() {
        run("join Amy", "join Bob liechat.admin");
        String out = run("Bob: /chat", "click Bob 16");
        // Clearing sends 199 blank lines to each other player before the notice.
        assertEquals(199, count(out, blank("Amy")));
        has(out, "[Amy] Bob cleared the chat.", "[Bob] Please keep the chat appropriate.");
    }

    @Test
    public void signEditsThePluginPrefix() throws Exception {
        run("join Amy", "join Bob liechat.admin");
        has(run("Bob: /chat", "click Bob 8", "Bob: &4Chat>"), "[Bob] LieChat> Your new prefix has been set.");
        // "&r " is appended to the typed prefix before it is stored, and later messages, such as
        // the quit notice and the cancel reply, use it.
        has(config(), "prefix: '&4Chat>&r '");
        has(run("quit Amy"), "[Bob] Chat> Player Amy has left the server.");
        has(run("Bob: /chat", "click Bob 8", "Bob: cancel"), "[Bob] Chat> Action cancelled.");
        has(config(), "prefix: '&4Chat>&r '");
    }

    @Test
    public void staffButtonsNeedTheirSubPermission() throws Exception {
        run("join Amy", "join Sam liechat.staff", "Sam: /chat");
        // With liechat.staff but none of its sub-permissions, every staff button from slot 5 to 16
        // is refused and nothing reaches Amy.
        for(int slot : new int[] {5, 7, 10, 12, 14, 16}) {
            String out = run("click Sam " + slot);
            has(out, "[Sam] LieChat> Sorry! You do not have the required permissions to do that.");
            lacks(out, "[Amy]");
        }
        lacks(config(), "silent");
        // No action is pending after the refusals, so "Amy" is sent as plain chat.
        has(run("Sam: Amy"), "[Amy] Sam: Amy");
    }
}
