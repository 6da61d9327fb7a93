/*
 * Bootstraps the plugin. On enable it copies bundled default files into the data folder, builds
 * the managers in dependency order and loads them through reloadPlugin. It then registers event
 * listeners that all share one ItemProgressService instance, and wires the two commands.
 * reloadPlugin is public so the admin reload command can repeat the loading step at runtime, and
 * the accessors at the end hand the managers to other classes.
 */
package br.com.bravotia.p_pickaxe;

import br.com.bravotia.p_pickaxe.command.EvolutionCommand;
import br.com.bravotia.p_pickaxe.config.LanguageManager;
import br.com.bravotia.p_pickaxe.evolution.EvolutionManager;
import br.com.bravotia.p_pickaxe.evolution.ItemProgressService;
import br.com.bravotia.p_pickaxe.listener.ArmorProgressListener;
import br.com.bravotia.p_pickaxe.listener.BlockBreakListener;
import br.com.bravotia.p_pickaxe.listener.CombatProgressListener;
import br.com.bravotia.p_pickaxe.listener.ItemMergeListener;
import br.com.bravotia.p_pickaxe.listener.TridentProgressListener;
import br.com.bravotia.p_pickaxe.menu.MenuConfigManager;
import br.com.bravotia.p_pickaxe.menu.MenuListener;
import br.com.bravotia.p_pickaxe.menu.MenuManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Registry;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class P_Pickaxe extends JavaPlugin {

    private LanguageManager languageManager;
    private EvolutionManager evolutionManager;
    private ItemProgressService itemProgressService;
    private MenuManager menuManager;
    private MenuConfigManager menuConfigManager;

    @Override
    public void onEnable() {
        // Writes config.yml only when it is missing, so edits made by the server owner survive
        // restarts.
        saveDefaultConfig();
        // The existence check in saveBundledResource skips files the owner already has, which
        // avoids the warning Bukkit logs when saveResource is asked not to replace an existing
        // file.
        saveBundledResource("menu.yml");
        saveBundledResource("idiomas/pt_br.yml");
        saveBundledResource("idiomas/en_us.yml");
        // Evolution defaults are handled separately because they are a whole tree of files, and
        // they are written as a group rather than one by one.
        saveDefaultEvolutionResources();

        // Construction order matters: each manager receives the ones built before it, and
        // MenuManager needs both the progress service and the menu config.
        languageManager = new LanguageManager(this);
        evolutionManager = new EvolutionManager(this, languageManager);
        itemProgressService = new ItemProgressService(this, evolutionManager, languageManager);
        menuConfigManager = new MenuConfigManager(this);
        menuManager = new MenuManager(this, languageManager, itemProgressService, menuConfigManager);
        // Must run after all five fields are assigned, because reloadPlugin calls reload on three
        // of them.
        reloadPlugin();

        // Every progress listener gets the same ItemProgressService, so progress recorded by
        // mining, combat, armor or tridents goes through one service.
        getServer().getPluginManager().registerEvents(new BlockBreakListener(itemProgressService), this);
        getServer().getPluginManager().registerEvents(new CombatProgressListener(itemProgressService), this);
        getServer().getPluginManager().registerEvents(new ArmorProgressListener(itemProgressService), this);
        getServer().getPluginManager().registerEvents(new TridentProgressListener(itemProgressService), this);
        getServer().getPluginManager().registerEvents(new ItemMergeListener(itemProgressService), this);
        getServer().getPluginManager().registerEvents(new MenuListener(menuManager), this);
        registerCommand();

        // The enchantment count is the size of the live registry and is used only in this startup
        // log line.
        getLogger().info("P-Pickaxe habilitado com " + evolutionManager.totalDefinitions()
                + " categorias evolutivas e " + countRegisteredEnchantments() + " encantamentos registrados na registry.");
    }

    @Override
    public void onDisable() {
        getLogger().info("P-Pickaxe desabilitado.");
    }

    /**
     * Reloads config.yml first, then language files, menu config and evolution definitions. Any
     * new reload step has to fit this sequence, because EvolutionCommand calls it while the server
     * is running.
     */
    public void reloadPlugin() {
        reloadConfig();
        languageManager.reload();
        menuConfigManager.reload();
        evolutionManager.reload();
    }

    /**
     * getCommand returns null when a command is not declared in plugin.yml. If either lookup
     * fails, neither command is wired. Each executor instance serves as both executor and tab
     * completer for its own command.
     */
    private void registerCommand() {
        PluginCommand playerCommand = getCommand("evolutivos");
        PluginCommand adminCommand = getCommand("evolutivosadmin");
        if (playerCommand == null || adminCommand == null) {
            getLogger().severe("Comandos principais nao encontrados no plugin.yml.");
            return;
        }

        EvolutionCommand playerExecutor = new EvolutionCommand(this, languageManager, itemProgressService, menuManager, EvolutionCommand.CommandMode.PLAYER);
        EvolutionCommand adminExecutor = new EvolutionCommand(this, languageManager, itemProgressService, menuManager, EvolutionCommand.CommandMode.ADMIN);
        playerCommand.setExecutor(playerExecutor);
        playerCommand.setTabCompleter(playerExecutor);
        adminCommand.setExecutor(adminExecutor);
        adminCommand.setTabCompleter(adminExecutor);
    }

    /**
     * The path is relative to the plugin's data folder and also names the resource inside the
     * plugin jar.
     */
    private void saveBundledResource(String path) {
        File file = new File(getDataFolder(), path);
        if (!file.exists()) {
            saveResource(path, false);
        }
    }

    /**
     * Runs only when no .yml file exists anywhere under evolucoes. If one category file is deleted
     * while others remain, it is not restored; emptying the folder brings back the full default
     * set.
     */
    private void saveDefaultEvolutionResources() {
        Path folder = new File(getDataFolder(), "evolucoes").toPath();
        if (hasAnyEvolutionFile(folder)) {
            return;
        }

        saveFolderDefaults("evolucoes/picaretas", List.of(
                "wooden_pickaxe.yml",
                "stone_pickaxe.yml",
                "iron_pickaxe.yml",
                "golden_pickaxe.yml",
                "diamond_pickaxe.yml",
                "netherite_pickaxe.yml"
        ));
        saveFolderDefaults("evolucoes/machados", List.of(
                "wooden_axe.yml",
                "stone_axe.yml",
                "iron_axe.yml",
                "golden_axe.yml",
                "diamond_axe.yml",
                "netherite_axe.yml"
        ));
        saveFolderDefaults("evolucoes/pas", List.of(
                "wooden_shovel.yml",
                "stone_shovel.yml",
                "iron_shovel.yml",
                "golden_shovel.yml",
                "diamond_shovel.yml",
                "netherite_shovel.yml"
        ));
        saveFolderDefaults("evolucoes/enxadas", List.of(
                "wooden_hoe.yml",
                "stone_hoe.yml",
                "iron_hoe.yml",
                "golden_hoe.yml",
                "diamond_hoe.yml",
                "netherite_hoe.yml"
        ));
        saveFolderDefaults("evolucoes/espadas", List.of(
                "wooden_sword.yml",
                "stone_sword.yml",
                "iron_sword.yml",
                "golden_sword.yml",
                "diamond_sword.yml",
                "netherite_sword.yml"
        ));
        saveFolderDefaults("evolucoes/arcos", List.of(
                "bow.yml"
        ));
        saveFolderDefaults("evolucoes/bestas", List.of(
                "crossbow.yml"
        ));
        saveFolderDefaults("evolucoes/tridentes", List.of(
                "trident.yml"
        ));
        saveFolderDefaults("evolucoes/capacetes", List.of(
                "leather_helmet.yml",
                "chainmail_helmet.yml",
                "iron_helmet.yml",
                "golden_helmet.yml",
                "diamond_helmet.yml",
                "netherite_helmet.yml",
                "turtle_helmet.yml"
        ));
        saveFolderDefaults("evolucoes/peitorais", List.of(
                "leather_chestplate.yml",
                "chainmail_chestplate.yml",
                "iron_chestplate.yml",
                "golden_chestplate.yml",
                "diamond_chestplate.yml",
                "netherite_chestplate.yml"
        ));
        saveFolderDefaults("evolucoes/calcas", List.of(
                "leather_leggings.yml",
                "chainmail_leggings.yml",
                "iron_leggings.yml",
                "golden_leggings.yml",
                "diamond_leggings.yml",
                "netherite_leggings.yml"
        ));
        saveFolderDefaults("evolucoes/botas", List.of(
                "leather_boots.yml",
                "chainmail_boots.yml",
                "iron_boots.yml",
                "golden_boots.yml",
                "diamond_boots.yml",
                "netherite_boots.yml"
        ));
    }

    /**
     * Each name must exist as a resource in the jar, because saveResource throws
     * IllegalArgumentException for a missing resource. Existing files are never overwritten
     * because replace is false.
     */
    private void saveFolderDefaults(String folder, List<String> files) {
        for (String file : files) {
            saveResource(folder + "/" + file, false);
        }
    }

    /**
     * Searches recursively, so a .yml in any subfolder counts. The suffix check ignores case,
     * which means "Espada.YML" also blocks the defaults.
     */
    private boolean hasAnyEvolutionFile(Path folder) {
        if (!Files.exists(folder)) {
            return false;
        }

        // try-with-resources closes the directory stream that Files.walk keeps open.
        try (Stream<Path> walk = Files.walk(folder)) {
            return walk.anyMatch(path -> Files.isRegularFile(path)
                    && path.getFileName().toString().toLowerCase().endsWith(".yml"));
        } catch (IOException exception) {
            getLogger().warning("Nao foi possivel verificar a pasta evolucoes: " + exception.getMessage());
            // Treat an unreadable folder as populated so defaults are not written into it
            return true;
        }
    }

    private long countRegisteredEnchantments() {
        return Registry.ENCHANTMENT.stream().count();
    }

    /**
     * These accessors return null if called before onEnable has assigned the fields.
     */
    public LanguageManager languageManager() {
        return languageManager;
    }

    public EvolutionManager evolutionManager() {
        return evolutionManager;
    }

    public ItemProgressService itemProgressService() {
        return itemProgressService;
    }

    public MenuManager menuManager() {
        return menuManager;
    }
}
