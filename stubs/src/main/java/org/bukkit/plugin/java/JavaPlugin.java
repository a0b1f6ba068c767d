// Stand-in of the Bukkit API written for this project: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    /** Set by the server just before it creates a plug-in's main class, so the data folder answers in its constructor. */
    public static File nextDataFolder;

    /**
     * No loader check here; Bukkit's constructor throws unless its plug-in class loader loaded the
     * class.
     */
    private final File dataFolder = nextDataFolder;
    private final Server server = Bukkit.getServer();
    private final Logger logger = Logger.getLogger(dataFolder.getName());
    private YamlConfiguration config;

    public File getDataFolder() {
        return dataFolder;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The data folder's config.yml, with the jar's own config.yml as its defaults. */
    public YamlConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                if (defaults != null) {
                    config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
                }
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config.yml", ex);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
