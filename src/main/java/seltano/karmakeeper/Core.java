/*
 * Keeps an integer karma score for each player in a YAML file in the plugin's data folder, keyed
 * by player name, and exposes it through the karma command. onEnable reads default_karma and
 * max_karma from config.yml and registers the join listener only when the default does not exceed
 * the maximum; otherwise the enabled flag stays false and the karma command replies with an error.
 * The join handler gives unknown names the starting karma and pulls every online player down to
 * the cap. The command handler reads and changes scores, and each change to karmaData is saved to
 * the data file as soon as it is made.
 */
package seltano.karmakeeper;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class is both the plugin and its own event listener, and registers itself with the plugin
 * manager at the end of onEnable.
 */
public class Core extends JavaPlugin implements Listener {

    /**
     * Turns '&' colour codes into the form Minecraft chat uses, so "&c" in a message shows the
     * text that follows in red.
     */
    private static String cc(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    /**
     * Score given to any name that has no integer entry yet when its player joins; set to -1 in
     * onDisable.
     */
    private int startOffKarma;
    /**
     * Upper limit applied by the add subcommand and by the join handler; set to -1 in onDisable.
     */
    private int maxKarma;
    /**
     * These field initializers run when the plugin object is constructed, before onEnable. The
     * data file is read once at that point, and every later change goes through karmaData and is
     * written back to the same file.
     */
    private File dataFile = new File(getDataFolder(), "player_karma.yml");
    private YamlConfiguration karmaData = YamlConfiguration.loadConfiguration(dataFile);
    /**
     * Stays false until onEnable succeeds and is set back to false on a config error; only the
     * karma command reads it.
     */
    private boolean enabled;

    @Override
    public void onEnable() {
        // copyDefaults(true) merges the defaults bundled with the plugin into the loaded config,
        // and saveConfig writes the result, so config.yml on disk gains any keys it was missing.
        getConfig().options().copyDefaults(true);
        saveConfig();
        enabled = true;
        // getInt gives 0 when the key is missing or not an integer.
        startOffKarma = getConfig().getInt("default_karma");
        maxKarma = getConfig().getInt("max_karma");
        // Example: default_karma 50 with max_karma 20 disables the plugin, and the return skips
        // creating the data file and registering the listener; equal values are accepted.
        if (startOffKarma > maxKarma) {
            getLogger().severe("KarmaKeeper Configuration Error: Default Karma is larger than maximum karma!");
            enabled = false;
            return;
        }
        // karmaData was already loaded in the field initializer, as an empty configuration when
        // the file is missing, so this only puts an empty file on disk; a failure is printed and
        // startup continues.
        if (!dataFile.exists()) {
            try { dataFile.createNewFile(); } catch (IOException ex) { ex.printStackTrace(); }
        }
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        startOffKarma = -1;
        maxKarma = -1;
        // Only the plugin config is written here; karma values need no save at shutdown because
        // each change was saved when it was made.
        saveConfig();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // give new players the starting karma
        if (!karmaData.isInt(p.getName())) {
            // isInt is false both for a missing key and for a value that is not an integer, so
            // either case is replaced by the starting karma.
            karmaData.set(p.getName(), startOffKarma);
            try {
                karmaData.save(dataFile);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Every online player is checked, the joining player included, so lowering max_karma in
        // config.yml takes effect at the next join. Example: with a cap of 100, a stored 150
        // becomes 100; each clamped player triggers its own save.
        for (Player pl : Bukkit.getOnlinePlayers()) {
            if (karmaData.isInt(pl.getName()) && karmaData.getInt(pl.getName()) > maxKarma) {
                karmaData.set(pl.getName(), maxKarma);
                try {
                    karmaData.save(dataFile);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The branch is chosen by command name, not by label. Non-player senders such as the console
     * go through the first block and skip the permission check. Players reach the permission check
     * further down.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("karma")) {
            // While disabled, every sender of the karma command gets this message before any
            // argument or permission check.
            if (!enabled) {
                sender.sendMessage(cc("&cThe plugin is disabled. Reason: Default Karma is greater than maximum karma. Change this in config.yml"));
                return true;
            }
            // Apart from the missing permission check, this block gives the same replies as the
            // player branch below. An argument count above three leaves the block and continues to
            // the permission check and the final return.
            if (!(sender instanceof Player)) {
                if (args.length == 0 || args.length == 1) {
                    sender.sendMessage(cc("&7-------------- &5&lKarmaKeeper Help &7-----------------"));
                    sender.sendMessage(cc("&b/karma add <player> <amount> &7: &bAdd karma to a player"));
                    sender.sendMessage(cc("&b/karma subtract <player> <amount> &7: &bSubtract karma from a player"));
                    sender.sendMessage(cc("&b/karma get <player> &7: &bGet the amount of karma a player has"));
                    sender.sendMessage(cc("&7-------------------------------------------------------"));
                    return true;
                } else if (args.length == 2) {
                    if (!args[0].equalsIgnoreCase("get")) {
                        sender.sendMessage(cc("&7-------------- &5&lKarmaKeeper Help &7-----------------"));
                        sender.sendMessage(cc("&b/karma add <player> <amount> &7: &bAdd karma to a player"));
                        sender.sendMessage(cc("&b/karma subtract <player> <amount> &7: &bSubtract karma from a player"));
                        sender.sendMessage(cc("&b/karma get <player> &7: &bGet the amount of karma a player has"));
                        sender.sendMessage(cc("&7-------------------------------------------------------"));
                        return true;
                    }
                    // get player karma, console
                    Player pl = Bukkit.getPlayer(args[1]);
                    if (pl == null) {
                        sender.sendMessage(cc("&cI do not know who " + args[1] + " is. Typo?"));
                        return true;
                    }
                    // An online player normally has an entry because the join handler created one;
                    // getInt would give 0 otherwise.
                    sender.sendMessage(cc("&a" + pl.getName() + "'s karma is " + karmaData.getInt(pl.getName()) + "."));
                    return true;
                } else if (args.length == 3) {
                    if (!(args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("subtract"))) {
                        sender.sendMessage(cc("&7-------------- &5&lKarmaKeeper Help &7-----------------"));
                        sender.sendMessage(cc("&b/karma add <player> <amount> &7: &bAdd karma to a player"));
                        sender.sendMessage(cc("&b/karma subtract <player> <amount> &7: &bSubtract karma from a player"));
                        sender.sendMessage(cc("&b/karma get <player> &7: &bGet the amount of karma a player has"));
                        sender.sendMessage(cc("&7-------------------------------------------------------"));
                        return true;
                    }
                    if (args[0].equalsIgnoreCase("add")) {
                        Player pa = Bukkit.getPlayer(args[1]);
                        if (pa == null) {
                            sender.sendMessage(cc("&cI do not know who " + args[1] + " is. Typo?"));
                            return true;
                        }
                        // A non-numeric amount shows the usage. A negative amount is accepted and
                        // lowers the karma.
                        int amount;
                        try { amount = Integer.parseInt(args[2]); } catch (NumberFormatException ex) { return false; }
                        // Example: stored 90, maxKarma 100 and amount 20 give newKarma 110, so the
                        // stored value becomes 100 and the sender is told the account was maxed
                        // out; amount 5 gives 95 through the lower path.
                        int newKarma = karmaData.getInt(pa.getName()) + amount;
                        if (newKarma > maxKarma) {
                            karmaData.set(pa.getName(), maxKarma);
                            try {
                                karmaData.save(dataFile);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            pa.sendMessage(cc("&aYour karma has been updated to " + karmaData.get(pa.getName())));
                            sender.sendMessage(cc("&aMaxed out " + pa.getName() + "'s account! (" + amount + " would go over karma limit)."));
                            return true;
                        }
                        // This recomputes the same sum as newKarma, which is already known not to
                        // exceed maxKarma.
                        karmaData.set(pa.getName(), karmaData.getInt(pa.getName()) + amount);
                        try {
                            karmaData.save(dataFile);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        sender.sendMessage(cc("&aAdded " + amount + " to " + pa.getName() + "'s account!"));
                        pa.sendMessage(cc("&aYour karma has been updated to " + karmaData.get(pa.getName())));
                        return true;
                    } else if (args[0].equalsIgnoreCase("subtract")) {
                        Player ps = Bukkit.getPlayer(args[1]);
                        if (ps == null) {
                            sender.sendMessage(cc("&cI do not know who " + args[1] + " is. Typo?"));
                            return true;
                        }
                        int amount;
                        try { amount = Integer.parseInt(args[2]); } catch (NumberFormatException ex) { return false; }
                        // A negative amount would raise the karma past maxKarma, so it shows the usage.
                        if (amount < 0) return false;
                        // The cast unboxes the stored Integer returned by get. Example: stored 5
                        // and amount 8 set the score to 0, and the message still reports 8 as
                        // subtracted; stored 5 and amount 5 fail this test and reach 0 through the
                        // lower path.
                        if ((int) karmaData.get(ps.getName()) < amount) {
                            karmaData.set(ps.getName(), 0);
                            try {
                                karmaData.save(dataFile);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            sender.sendMessage(cc("&aSubtracted " + amount + " from " + ps.getName() + "'s account!"));
                            ps.sendMessage(cc("&aYour karma has been updated to " + karmaData.get(ps.getName())));
                            return true;
                        }
                        // Here amount is between 0 and the stored value, so the result is never
                        // below zero.
                        karmaData.set(ps.getName(), karmaData.getInt(ps.getName()) - amount);
                        try {
                            karmaData.save(dataFile);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        sender.sendMessage(cc("&aSubtracted " + amount + " from " + ps.getName() + "'s account!"));
                        ps.sendMessage(cc("&aYour karma has been updated to " + karmaData.get(ps.getName())));
                        return true;
                    }
                }
            }
        }
        // Players reach this check after the enabled check. A command whose name is not karma
        // skips that check and comes straight here.
        if (!sender.hasPermission("karmakeeper.command")) {
            sender.sendMessage(cc("&cYou do not have sufficient permissions to use this command!"));
            return true;
        }
        // The player branch follows the same argument rules, clamps and messages as the console
        // branch above.
        if (args.length == 0 || args.length == 1) {
            sender.sendMessage(cc("&7-------------- &5&lKarmaKeeper Help &7-----------------"));
            sender.sendMessage(cc("&b/karma add <player> <amount> &7: &bAdd karma to a player"));
            sender.sendMessage(cc("&b/karma subtract <player> <amount> &7: &bSubtract karma from a player"));
            sender.sendMessage(cc("&b/karma get <player> &7: &bGet the amount of karma a player has"));
            sender.sendMessage(cc("&7-------------------------------------------------------"));
            return true;
        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("get")) {
                // get player karma
                Player p = Bukkit.getPlayer(args[1]);
                if (p == null) {
                    sender.sendMessage(cc("&cI do not know who " + args[1] + " is. Typo?"));
                    return true;
                }
                // The name in the reply and the key read are the online player's exact name, not
                // the text that was typed.
                sender.sendMessage(cc("&a" + p.getName() + "'s karma is " + karmaData.getInt(p.getName()) + "."));
                return true;
            } else {
                sender.sendMessage(cc("&7-------------- &5&lKarmaKeeper Help &7-----------------"));
                sender.sendMessage(cc("&b/karma add <player> <amount> &7: &bAdd karma to a player"));
                sender.sendMessage(cc("&b/karma subtract <player> <amount> &7: &bSubtract karma from a player"));
                sender.sendMessage(cc("&b/karma get <player> &7: &bGet the amount of karma a player has"));
                sender.sendMessage(cc("&7-------------------------------------------------------"));
                return true;
            }
        } else if (args.length == 3) {
            if (!(args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("subtract"))) {
                sender.sendMessage(cc("&7-------------- &5&lKarmaKeeper Help &7-----------------"));
                sender.sendMessage(cc("&b/karma add <player> <amount> &7: &bAdd karma to a player"));
                sender.sendMessage(cc("&b/karma subtract <player> <amount> &7: &bSubtract karma from a player"));
                sender.sendMessage(cc("&b/karma get <player> &7: &bGet the amount of karma a player has"));
                sender.sendMessage(cc("&7-------------------------------------------------------"));
                return true;
            }
            if (args[0].equalsIgnoreCase("add")) {
                Player pa = Bukkit.getPlayer(args[1]);
                if (pa == null) {
                    sender.sendMessage(cc("&cI do not know who " + args[1] + " is. Typo?"));
                    return true;
                }
                int amount;
                try { amount = Integer.parseInt(args[2]); } catch (NumberFormatException ex) { return false; }
                // Same cap as the console path: the sum is compared with maxKarma before anything
                // is stored, and a sum above the cap stores maxKarma itself.
                int newKarma = karmaData.getInt(pa.getName()) + amount;
                if (newKarma > maxKarma) {
                    karmaData.set(pa.getName(), maxKarma);
                    try {
                        karmaData.save(dataFile);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    pa.sendMessage(cc("&aYour karma has been updated to " + karmaData.get(pa.getName())));
                    sender.sendMessage(cc("&aMaxed out " + pa.getName() + "'s account! (" + amount + " would go over karma limit)."));
                    return true;
                }
                karmaData.set(pa.getName(), karmaData.getInt(pa.getName()) + amount);
                try {
                    karmaData.save(dataFile);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                sender.sendMessage(cc("&aAdded " + amount + " to " + pa.getName() + "'s account!"));
                pa.sendMessage(cc("&aYour karma has been updated to " + karmaData.get(pa.getName())));
                return true;
            } else if (args[0].equalsIgnoreCase("subtract")) {
                Player ps = Bukkit.getPlayer(args[1]);
                if (ps == null) {
                    sender.sendMessage(cc("&cI do not know who " + args[1] + " is. Typo?"));
                    return true;
                }
                int amount;
                try { amount = Integer.parseInt(args[2]); } catch (NumberFormatException ex) { return false; }
                if (amount < 0) return false;
                // As in the console path, a request larger than the stored score sets it to 0
                // rather than going negative.
                if ((int) karmaData.get(ps.getName()) < amount) {
                    karmaData.set(ps.getName(), 0);
                    try {
                        karmaData.save(dataFile);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    sender.sendMessage(cc("&aSubtracted " + amount + " from " + ps.getName() + "'s account!"));
                    ps.sendMessage(cc("&aYour karma has been updated to " + karmaData.get(ps.getName())));
                    return true;
                }
                // Reached only when the stored value is at least amount, so the new score is zero
                // or more.
                karmaData.set(ps.getName(), karmaData.getInt(ps.getName()) - amount);
                try {
                    karmaData.save(dataFile);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                sender.sendMessage(cc("&aSubtracted " + amount + " from " + ps.getName() + "'s account!"));
                ps.sendMessage(cc("&aYour karma has been updated to " + karmaData.get(ps.getName())));
                return true;
            }
        }
        // This is reached for a command other than karma, or for more than three arguments.
        // Returning false makes Bukkit show the command's usage from plugin.yml.
        return false;
    }
}
