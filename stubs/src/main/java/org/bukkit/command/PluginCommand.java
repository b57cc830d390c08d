// Stand-in for org.bukkit.command.PluginCommand (Paper API): a command from plugin.yml, run by
// its executor; a false return sends the usage text, a thrown error an internal-error message.
package org.bukkit.command;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String usage, Plugin owner) {
        super(usage);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /**
     * Neither the sender's permission nor whether the owning plugin is enabled is checked here,
     * unlike Paper; an executor's error is caught and answered here rather than rethrown as
     * CommandException.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean success;
        try {
            success = executor != null && executor.onCommand(sender, this, label, args);
        } catch (RuntimeException | LinkageError error) {
            owner.getServer().log(Level.SEVERE, owner.getName(),
                    "Unhandled exception executing command '" + label + "'", error);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, label, args);
    }
}
