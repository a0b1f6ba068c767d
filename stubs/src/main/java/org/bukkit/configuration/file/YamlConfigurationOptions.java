// Stand-in of the Bukkit API written for this project: how a YamlConfiguration treats its defaults.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    boolean copyDefaults;

    /** With true, save writes the defaults too, under the values that are set. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
