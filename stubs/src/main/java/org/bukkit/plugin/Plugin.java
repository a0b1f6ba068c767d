// Stand-in of the Bukkit API written for this project: a plug-in loaded by the server.
package org.bukkit.plugin;

public interface Plugin {
}
