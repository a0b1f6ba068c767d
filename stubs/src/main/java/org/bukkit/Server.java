// Stand-in of the Bukkit server written for this project. Started in a server folder, it loads each jar in
// plugins/ and reads console lines: join <name>, op <name>, as <name> <command line>, stop, or a command.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Map<String, String> usages = new HashMap<>();
    private final Map<String, String> labels = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println(strip(message));
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };

    public Server() {
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server();
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()), new File("."));
            } catch (Exception ex) {
                System.out.println("Could not load " + jar);
                ex.printStackTrace();
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.console(line);
        }
        server.stop();
    }

    /** Reads plugin.yml through loader, creates its main class with the data folder plugins/<name>/ and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader, File serverFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin.nextDataFolder = new File(serverFolder, "plugins/" + description.get("name"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((name, command) -> {
            commands.put(name, plugin);
            usages.put(name, (String) command.getOrDefault("usage", "/<command>"));
            labels.put(name.toLowerCase(), name);
            labels.put((description.get("name") + ":" + name).toLowerCase(), name);
        });
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The online player of that name, ignoring case, else null. */
    public Player getPlayer(String name) {
        // Only the whole name matches here, ignoring case. Bukkit's getPlayer also falls back to
        // the closest online player whose name starts with the given text.
        return players.get(name.toLowerCase());
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    public void join(String name) {
        OnlinePlayer player = new OnlinePlayer(name);
        players.put(name.toLowerCase(), player);
        System.out.println(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    /** Runs one console line other than stop. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+", 3);
        String action = words.length > 1 ? words[0] : "";
        if (action.equals("join")) {
            join(words[1]);
        } else if ((action.equals("op") || action.equals("as")) && getPlayer(words[1]) == null) {
            System.out.println(words[1] + " is not online");
        } else if (action.equals("op")) {
            ((OnlinePlayer) getPlayer(words[1])).op = true;
        } else if (action.equals("as") && words.length == 3) {
            dispatch(getPlayer(words[1]), words[2]);
        } else if (!line.isBlank()) {
            dispatch(console, line);
        }
    }

    /** Hands a command line to the plug-in that declares the command, as sender typed it. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase();
        String name = labels.get(label);
        if (name == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            if (!commands.get(name).onCommand(sender, new Command(name), label, Arrays.copyOfRange(words, 1, words.length))) {
                sender.sendMessage(usages.get(name).replace("<command>", label));
            }
        } catch (RuntimeException ex) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            ex.printStackTrace();
        }
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    private static String strip(String message) {
        return message.replaceAll("\u00a7.", "");
    }

    private static class OnlinePlayer implements Player {

        private final String name;
        private boolean op;

        OnlinePlayer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void sendMessage(String message) {
            System.out.println("[" + name + "] " + strip(message));
        }

        public boolean hasPermission(String permission) {
            // Here every permission name gives the op flag and the argument is ignored. Bukkit
            // checks the named permission through the player's permission attachments and that
            // permission's default.
            return op;
        }
    }
}
