// Stand-in of the Bukkit API written for this project: whoever sends a command, a player or the console.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);
}
