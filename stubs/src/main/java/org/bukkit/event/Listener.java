// Stand-in of the Bukkit API written for this project: a class whose @EventHandler methods handle events.
package org.bukkit.event;

public interface Listener {
}
