// Stand-in of the Bukkit API written for this project: the command a plug-in's onCommand receives.
package org.bukkit.command;

public class Command {
}
