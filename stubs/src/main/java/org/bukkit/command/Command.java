// Stand-in of the Bukkit API written for this project: the command a plug-in's onCommand receives.
package org.bukkit.command;

public class Command {

    private final String name;

    public Command(String name) {
        this.name = name;
    }

    /** The name the command is declared under in plugin.yml, whatever label was typed. */
    public String getName() {
        return name;
    }
}
