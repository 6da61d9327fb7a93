// Stand-in for the Paper 1.21 API, written for P-Pickaxe: only the members it calls.
package org.bukkit.command;

public class Command {

    private final String name;

    /**
     * Public here. Bukkit declares it protected.
     */
    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
