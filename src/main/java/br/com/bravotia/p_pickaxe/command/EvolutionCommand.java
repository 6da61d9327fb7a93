/*
 * Handles two commands with one class. The mode passed at construction routes every call to either
 * the player handler or the admin handler. Player mode opens the menu or reports the progress of
 * the item in the main hand. Admin mode is gated by p_pickaxe.admin and can reload the plugin,
 * list enchantment registry keys, or test how EvolutionManager resolves an enchantment name. All
 * replies go through LanguageManager message keys with placeholder maps, and tab completion offers
 * the same subcommands for each mode.
 */
package br.com.bravotia.p_pickaxe.command;

import br.com.bravotia.p_pickaxe.P_Pickaxe;
import br.com.bravotia.p_pickaxe.config.LanguageManager;
import br.com.bravotia.p_pickaxe.evolution.EvolutionDefinition;
import br.com.bravotia.p_pickaxe.evolution.ItemProgressService;
import br.com.bravotia.p_pickaxe.evolution.ProgressSnapshot;
import br.com.bravotia.p_pickaxe.menu.MenuManager;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class EvolutionCommand implements CommandExecutor, TabCompleter {

    private final P_Pickaxe plugin;
    private final LanguageManager languageManager;
    private final ItemProgressService progressService;
    private final MenuManager menuManager;
    /**
     * Fixed per instance, so the player and admin commands each need their own EvolutionCommand.
     */
    private final CommandMode mode;

    public EvolutionCommand(
            P_Pickaxe plugin,
            LanguageManager languageManager,
            ItemProgressService progressService,
            MenuManager menuManager,
            CommandMode mode
    ) {
        this.plugin = plugin;
        this.languageManager = languageManager;
        this.progressService = progressService;
        this.menuManager = menuManager;
        this.mode = mode;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every handler path returns true, so Bukkit never prints the plugin.yml usage text;
        // unknown input is answered with the help list instead.
        return mode == CommandMode.ADMIN ? handleAdminCommand(sender, args) : handlePlayerCommand(sender, args);
    }

    private boolean handlePlayerCommand(CommandSender sender, String[] args) {
        // No arguments, or "menu" in any case, opens the menu.
        if (args.length == 0 || args[0].equalsIgnoreCase("menu")) {
            return handleMenu(sender);
        }

        // Unknown subcommands fall through to the same help list as "ajuda". Help is sent without
        // checking p_pickaxe.use, because only menu and progress check that permission.
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "progresso" -> handleProgress(sender);
            case "ajuda" -> {
                languageManager.sendList(sender, "messages.ajuda-jogador");
                yield true;
            }
            default -> {
                languageManager.sendList(sender, "messages.ajuda-jogador");
                yield true;
            }
        };
    }

    private boolean handleAdminCommand(CommandSender sender, String[] args) {
        // The permission check comes before argument parsing, so even the admin help list requires
        // p_pickaxe.admin.
        if (!sender.hasPermission("p_pickaxe.admin")) {
            languageManager.send(sender, "messages.sem-permissao");
            return true;
        }

        if (args.length == 0) {
            languageManager.sendList(sender, "messages.ajuda-admin");
            return true;
        }

        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "recarregar" -> handleReload(sender);
            case "encantamentos" -> {
                // A missing filter becomes an empty string, which handleEnchantments treats as
                // matching every key.
                String filter = args.length >= 2 ? args[1] : "";
                yield handleEnchantments(sender, filter);
            }
            case "reconhecer" -> handleRecognize(sender, args);
            case "ajuda" -> {
                languageManager.sendList(sender, "messages.ajuda-admin");
                yield true;
            }
            default -> {
                languageManager.sendList(sender, "messages.ajuda-admin");
                yield true;
            }
        };
    }

    private boolean handleMenu(CommandSender sender) {
        // Console senders are rejected before the permission check, because the menu needs a
        // Player to open for.
        if (!(sender instanceof Player player)) {
            languageManager.send(sender, "messages.jogador-apenas");
            return true;
        }

        if (!player.hasPermission("p_pickaxe.use")) {
            languageManager.send(player, "messages.sem-permissao");
            return true;
        }

        menuManager.open(player);
        return true;
    }

    private boolean handleProgress(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            languageManager.send(sender, "messages.jogador-apenas");
            return true;
        }

        if (!player.hasPermission("p_pickaxe.use")) {
            languageManager.send(player, "messages.sem-permissao");
            return true;
        }

        // Only the main-hand item is inspected; the off-hand is ignored.
        ItemStack item = player.getInventory().getItemInMainHand();
        Optional<EvolutionDefinition> optionalDefinition = progressService.resolveDefinition(item);
        if (optionalDefinition.isEmpty()) {
            // resolveDefinition is empty both for an empty hand and for an unsupported item, so
            // the item type picks the more specific message.
            languageManager.send(player, item == null || item.getType().isAir()
                    ? "messages.nenhum-item"
                    : "messages.item-nao-evolutivo");
            return true;
        }

        EvolutionDefinition definition = optionalDefinition.get();
        ProgressSnapshot snapshot = progressService.snapshotForItem(item, definition);
        // Next-rewards text is computed for the snapshot's current level. The progress and
        // completed messages share one placeholder map and differ only by key.
        Map<String, String> placeholders = progressService.placeholders(definition, snapshot, "", definition.nextRewardsText(snapshot.level()));
        if (snapshot.complete()) {
            languageManager.send(player, "messages.progresso-completo", placeholders);
        } else {
            languageManager.send(player, "messages.progresso", placeholders);
        }
        return true;
    }

    private boolean handleReload(CommandSender sender) {
        plugin.reloadPlugin();
        Map<String, String> placeholders = new HashMap<>();
        // Read after the reload, so the count reflects the newly loaded definitions.
        placeholders.put("total", String.valueOf(plugin.evolutionManager().totalDefinitions()));
        languageManager.send(sender, "messages.reload", placeholders);
        return true;
    }

    private boolean handleEnchantments(CommandSender sender, String filter) {
        String normalizedFilter = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
        // Keys are full "namespace:key" strings, sorted and then filtered by case-insensitive
        // substring. For example, "sharp" matches "minecraft:sharpness", while "minecraft" matches
        // every vanilla key.
        List<String> keys = StreamSupport.stream(Registry.ENCHANTMENT.spliterator(), false)
                .map(Keyed::getKey)
                .map(NamespacedKey::toString)
                .sorted(Comparator.naturalOrder())
                .filter(key -> normalizedFilter.isBlank() || key.toLowerCase(Locale.ROOT).contains(normalizedFilter))
                .collect(Collectors.toList());

        if (keys.isEmpty()) {
            languageManager.send(sender, "messages.encantamentos-vazio");
            return true;
        }

        // Output is capped at 50 lines. With 60 matches the header reports shown=50 and total=60;
        // with 12 matches both are 12.
        int limit = Math.min(50, keys.size());
        Map<String, String> header = new HashMap<>();
        header.put("shown", String.valueOf(limit));
        header.put("total", String.valueOf(keys.size()));
        languageManager.send(sender, "messages.encantamentos-cabecalho", header);

        for (int i = 0; i < limit; i++) {
            Map<String, String> line = new HashMap<>();
            line.put("key", keys.get(i));
            languageManager.send(sender, "messages.encantamentos-linha", line);
        }
        return true;
    }

    private boolean handleRecognize(CommandSender sender, String[] args) {
        if (args.length < 2) {
            languageManager.send(sender, "messages.uso-reconhecer");
            return true;
        }

        // The argument is passed exactly as typed, and the reply echoes that raw text, so an admin
        // can see how an alias or partial name resolves.
        Enchantment enchantment = plugin.evolutionManager().resolveEnchantment(args[1]);
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("enchantment", args[1]);

        if (enchantment == null) {
            languageManager.send(sender, "messages.encantamento-nao-encontrado", placeholders);
            return true;
        }

        // The resolved placeholder shows the canonical registry key of the matched enchantment.
        placeholders.put("resolved", enchantment.getKey().toString());
        languageManager.send(sender, "messages.encantamento-reconhecido", placeholders);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Player completions cover only the first argument and are offered without a permission
        // check.
        if (mode == CommandMode.PLAYER) {
            if (args.length == 1) {
                return filter(List.of("menu", "progresso", "ajuda"), args[0]);
            }
            return List.of();
        }

        // Admins-only suggestions are hidden entirely from senders without the permission.
        if (!sender.hasPermission("p_pickaxe.admin")) {
            return List.of();
        }

        if (args.length == 1) {
            return filter(List.of("recarregar", "encantamentos", "reconhecer", "ajuda"), args[0]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("encantamentos")) {
            // Unlike the command itself, completion uses prefix matching. Typing "sharp" suggests
            // nothing because every key starts with its namespace, while "minecraft:sh" does
            // match. At most 100 suggestions are returned.
            return filter(StreamSupport.stream(Registry.ENCHANTMENT.spliterator(), false)
                    .map(enchantment -> enchantment.getKey().toString())
                    .sorted()
                    .collect(Collectors.toList()), args[1]).stream()
                    .limit(100)
                    .collect(Collectors.toList());
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("reconhecer")) {
            return filter(StreamSupport.stream(Registry.ENCHANTMENT.spliterator(), false)
                    .map(enchantment -> enchantment.getKey().toString())
                    .sorted()
                    .collect(Collectors.toList()), args[1]).stream()
                    .limit(100)
                    .collect(Collectors.toList());
        }

        return List.of();
    }

    /**
     * Case-insensitive prefix match. A null or empty input returns every value, in the order they
     * were given.
     */
    private List<String> filter(List<String> values, String input) {
        String normalized = input == null ? "" : input.toLowerCase(Locale.ROOT);
        return values.stream()
                .filter(value -> value.toLowerCase(Locale.ROOT).startsWith(normalized))
                .collect(Collectors.toList());
    }

    public enum CommandMode {
        PLAYER,
        ADMIN
    }
}
