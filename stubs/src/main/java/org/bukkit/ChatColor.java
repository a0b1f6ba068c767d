// Stand-in of the Bukkit API written for this project: Minecraft's colour codes.
package org.bukkit;

public final class ChatColor {

    /** Turns altColorChar followed by a colour or format code into the section sign and that code. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Keeps the code's case; Bukkit lowercases it.
        return textToTranslate.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9A-Fa-fK-Ok-oRr])", "\u00a7");
    }
}
