// Stand-in for the Paper/Folia server API, not the server: a command by its name.
package org.bukkit.command;

public class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
