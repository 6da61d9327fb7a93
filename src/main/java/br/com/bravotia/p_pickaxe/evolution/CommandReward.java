/*
 * Runs configured commands when a stage is newly reached, either as the console or as the player,
 * after substituting {key} tokens from the caller's placeholder map. It never reports warnings:
 * the returned set is always empty. display returns the text fixed at construction.
 */
package br.com.bravotia.p_pickaxe.evolution;

import br.com.bravotia.p_pickaxe.P_Pickaxe;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.ItemMeta;

public final class CommandReward implements EvolutionReward {

    public enum ExecutorType {
        CONSOLE,
        PLAYER
    }

    private final List<String> commands;
    private final ExecutorType executorType;
    private final String displayText;

    public CommandReward(List<String> commands, ExecutorType executorType, String displayText) {
        // List.copyOf snapshots the commands, so later changes to the loader's list do not affect
        // this reward.
        this.commands = List.copyOf(commands);
        this.executorType = executorType;
        this.displayText = displayText;
    }

    @Override
    public Set<String> apply(P_Pickaxe plugin, EvolutionManager evolutionManager, Player player, ItemMeta meta,
                             boolean newlyReached, Map<String, String> placeholders) {
        Set<String> warnings = new LinkedHashSet<>();
        // Reapplying a stage that was already reached must not rerun its commands, so commands are
        // dispatched only on the first reach.
        if (!newlyReached) {
            return warnings;
        }

        CommandSender sender = executorType == ExecutorType.PLAYER ? player : Bukkit.getConsoleSender();
        for (String command : commands) {
            // Unlike LanguageManager, no {prefix} default is added here; only the keys in the
            // given map are replaced.
            String parsedCommand = replacePlaceholders(command, placeholders);
            if (parsedCommand.isBlank()) {
                continue;
            }
            // A leading slash is dropped because dispatchCommand takes the bare command: "/give
            // {player} diamond" with player=Steve runs "give Steve diamond".
            String normalizedCommand = parsedCommand.startsWith("/") ? parsedCommand.substring(1) : parsedCommand;
            Bukkit.dispatchCommand(sender, normalizedCommand);
        }
        return warnings;
    }

    @Override
    public String display() {
        return displayText;
    }

    private String replacePlaceholders(String command, Map<String, String> placeholders) {
        String result = command;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", entry.getValue() == null ? "" : entry.getValue());
        }
        return result;
    }
}
