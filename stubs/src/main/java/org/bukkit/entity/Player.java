// Stand-in of the Bukkit API written for this project: a player online on the server.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    String getName();
}
