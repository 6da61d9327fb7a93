/*
 * Loads evolution definitions from every .yml file under the plugin's "evolucoes" folder and its
 * subfolders, and indexes them by id and by item material. reload clears both indexes and rebuilds
 * them. Files are listed and sorted by path, then loadFile parses each one into materials, stages,
 * rewards and progress types. The first file registered wins when ids or materials are duplicated.
 * Parsing is lenient: bad entries are logged and skipped, and a failing file does not stop the
 * others. EnchantReward also calls resolveEnchantment at apply time for enchantments that were not
 * found during loading.
 */
package br.com.bravotia.p_pickaxe.evolution;

import br.com.bravotia.p_pickaxe.P_Pickaxe;
import br.com.bravotia.p_pickaxe.config.LanguageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;

public final class EvolutionManager {

    private final P_Pickaxe plugin;
    private final LanguageManager languageManager;
    /**
     * Insertion order follows the sorted file order, and definitions() preserves it.
     */
    private final Map<String, EvolutionDefinition> definitionsById = new LinkedHashMap<>();
    /**
     * Several materials can point to the same definition, but each material points to at most one.
     */
    private final Map<Material, EvolutionDefinition> definitionsByMaterial = new HashMap<>();

    public EvolutionManager(P_Pickaxe plugin, LanguageManager languageManager) {
        this.plugin = plugin;
        this.languageManager = languageManager;
    }

    public void reload() {
        // Clearing first means a reload that finds no files leaves no definitions at all.
        definitionsById.clear();
        definitionsByMaterial.clear();

        File folder = new File(plugin.getDataFolder(), "evolucoes");
        if (!folder.exists() && !folder.mkdirs()) {
            plugin.getLogger().warning("Nao foi possivel criar a pasta evolucoes.");
            // Returning here leaves both indexes empty.
            return;
        }

        List<File> files = listEvolutionFiles(folder.toPath());
        if (files.isEmpty()) {
            return;
        }

        // Sorting makes duplicate handling deterministic: the file whose path sorts first,
        // ignoring case, keeps the id or material.
        files.sort(Comparator.comparing(File::getPath, String.CASE_INSENSITIVE_ORDER));
        for (File file : files) {
            try {
                loadFile(file).ifPresent(definition -> {
                    // A duplicate id drops the whole later definition, including all of its
                    // materials.
                    EvolutionDefinition previousDefinition = definitionsById.putIfAbsent(definition.id(), definition);
                    if (previousDefinition != null) {
                        plugin.getLogger().warning("ID de evolucao duplicado: " + definition.id() + ". Ignorando arquivo " + file.getName() + ".");
                        return;
                    }
                    for (Material material : definition.materials()) {
                        // A duplicate material only skips that one material; the later definition
                        // still registers under its id and its other materials.
                        EvolutionDefinition previous = definitionsByMaterial.putIfAbsent(material, definition);
                        if (previous != null) {
                            plugin.getLogger().warning("Material " + material + " ja esta configurado em "
                                + previous.id() + ". Ignorando duplicidade em " + definition.id() + ".");
                        }
                    }
                });
            } catch (Exception exception) {
                // Any exception while parsing one file is logged with the file name, and the loop
                // moves on to the next file.
                plugin.getLogger().warning("Erro ao carregar evolucao " + file.getName() + ": " + exception.getMessage());
            }
        }

        plugin.getLogger().info("Evolucoes carregadas: " + definitionsById.size());
    }

    private List<File> listEvolutionFiles(Path folder) {
        try (Stream<Path> walk = Files.walk(folder)) {
            // The result is copied into an ArrayList because reload sorts the list in place.
            return new ArrayList<>(walk
                .filter(Files::isRegularFile)
                .map(Path::toFile)
                .filter(file -> file.getName().toLowerCase(Locale.ROOT).endsWith(".yml"))
                .toList());
        } catch (IOException exception) {
            plugin.getLogger().warning("Erro ao listar pasta de evolucoes: " + exception.getMessage());
            return List.of();
        }
    }

    private Optional<EvolutionDefinition> loadFile(File file) {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Dropping the last four characters strips the ".yml" suffix that the listing guarantees:
        // "Diamante.YML" gets the id "diamante".
        String id = file.getName().substring(0, file.getName().length() - 4).toLowerCase(Locale.ROOT);
        String categoryId = resolveCategoryId(file);
        boolean enabled = config.getBoolean("enabled", true);
        // Disabled files are skipped before any validation, so every definition built here has
        // enabled set to true.
        if (!enabled) {
            return Optional.empty();
        }

        List<Material> materials = readMaterials(config);
        if (materials.isEmpty()) {
            plugin.getLogger().warning("Evolucao " + file.getName() + " nao possui material valido.");
            return Optional.empty();
        }

        // The default display name comes from the first material: DIAMOND_PICKAXE gives "Diamond
        // Pickaxe".
        String displayName = config.getString("display-name", prettifyMaterial(materials.get(0)));
        List<EvolutionStage> stages = readStages(config, file.getName());
        if (stages.isEmpty()) {
            plugin.getLogger().warning("Evolucao " + file.getName() + " nao possui estagios validos.");
            return Optional.empty();
        }

        // Ascending required order lets stage indexes serve as levels in EvolutionDefinition.
        stages.sort(Comparator.comparingInt(EvolutionStage::required));
        EnumSet<ProgressType> progressTypes = readProgressTypes(config, file.getName());
        return Optional.of(new EvolutionDefinition(id, categoryId, displayName, materials, stages, progressTypes, enabled));
    }

    private String resolveCategoryId(File file) {
        File parent = file.getParentFile();
        if (parent == null) {
            return "geral";
        }

        File root = new File(plugin.getDataFolder(), "evolucoes");
        // Files directly in the root folder get "geral"; evolucoes/picaretas/diamante.yml gets
        // "picaretas", and deeper nesting uses only the nearest folder's name.
        if (parent.equals(root)) {
            return "geral";
        }

        return parent.getName().toLowerCase(Locale.ROOT);
    }

    private List<Material> readMaterials(YamlConfiguration config) {
        List<String> rawMaterials = new ArrayList<>(config.getStringList("materials"));
        // The single "item" key is appended after the "materials" list, so list entries come first
        // and decide the icon and the default name.
        String single = config.getString("item");
        if (single != null && !single.isBlank()) {
            rawMaterials.add(single);
        }

        List<Material> materials = new ArrayList<>();
        for (String raw : rawMaterials) {
            Material material = Material.matchMaterial(raw);
            if (material == null || material.isAir()) {
                plugin.getLogger().warning("Material invalido em evolucao: " + raw);
                continue;
            }
            // Duplicates are dropped and the first position is kept, so listing DIAMOND_PICKAXE
            // under both keys yields one entry.
            if (!materials.contains(material)) {
                materials.add(material);
            }
        }
        return materials;
    }

    private List<EvolutionStage> readStages(YamlConfiguration config, String fileName) {
        List<EvolutionStage> stages = new ArrayList<>();
        List<Map<?, ?>> rawStages = config.getMapList("evolutions");
        for (Map<?, ?> rawStage : rawStages) {
            // A missing or non-numeric required reads as 0, so the stage is dropped with a
            // warning; a stage with no rewards is still kept.
            int required = readInt(rawStage.get("required"), 0);
            if (required <= 0) {
                plugin.getLogger().warning("Estagio com required invalido em " + fileName + ".");
                continue;
            }

            List<EvolutionReward> rewards = readRewards(rawStage.get("rewards"));
            stages.add(new EvolutionStage(required, rewards));
        }
        return stages;
    }

    private EnumSet<ProgressType> readProgressTypes(YamlConfiguration config, String fileName) {
        List<String> rawTypes = new ArrayList<>(config.getStringList("progress-types"));
        String single = config.getString("progress-type");
        if (single != null && !single.isBlank()) {
            rawTypes.add(single);
        }

        EnumSet<ProgressType> types = EnumSet.noneOf(ProgressType.class);
        for (String rawType : rawTypes) {
            ProgressType.fromInput(rawType).ifPresentOrElse(
                types::add,
                () -> plugin.getLogger().warning("Tipo de progresso invalido em " + fileName + ": " + rawType)
            );
        }

        // When no valid type is configured, block breaking becomes the only progress type.
        if (types.isEmpty()) {
            types.add(ProgressType.BREAK_BLOCKS);
        }
        return types;
    }

    private List<EvolutionReward> readRewards(Object rawRewards) {
        // Anything other than a list yields no rewards, and entries that are not maps are skipped
        // without a warning.
        if (!(rawRewards instanceof List<?> list)) {
            return Collections.emptyList();
        }

        List<EvolutionReward> rewards = new ArrayList<>();
        for (Object rawReward : list) {
            if (!(rawReward instanceof Map<?, ?> map)) {
                continue;
            }

            // One reward entry can hold both an enchantment and commands; the enchant reward is
            // added before the command reward.
            EvolutionReward enchantReward = parseEnchantReward(map);
            if (enchantReward != null) {
                rewards.add(enchantReward);
            }

            rewards.addAll(parseCommandRewards(map));
        }
        return rewards;
    }

    private EvolutionReward parseEnchantReward(Map<?, ?> map) {
        Object rawEnchantmentName = map.get("enchantment");
        if (rawEnchantmentName == null || String.valueOf(rawEnchantmentName).isBlank()) {
            return null;
        }

        String enchantmentName = String.valueOf(rawEnchantmentName);
        // The level defaults to 1 and is raised to at least 1, so "level: 0" or a negative value
        // grants level 1.
        int level = Math.max(1, readInt(map.get("level"), 1));
        Enchantment enchantment = resolveEnchantment(enchantmentName);
        // An unresolved enchantment is still kept, with a null enchantment, so that EnchantReward
        // can retry the lookup when the reward is applied.
        if (enchantment == null) {
            plugin.getLogger().warning("Encantamento nao encontrado: " + enchantmentName
                + ". Ele sera ignorado ao evoluir ate outro plugin registrar esse enchant.");
        }
        // A null fallback lets EnchantReward build its own display text.
        return new EnchantReward(enchantmentName, enchantment, level, rewardDisplay(map, null));
    }

    private List<EvolutionReward> parseCommandRewards(Map<?, ?> map) {
        List<String> commands = new ArrayList<>();
        Object single = map.get("command");
        // "command" and "commands" are merged into a single CommandReward, with each entry trimmed
        // and blank entries skipped.
        if (single != null && !String.valueOf(single).isBlank()) {
            commands.add(String.valueOf(single).trim());
        }

        Object many = map.get("commands");
        if (many instanceof List<?> list) {
            for (Object entry : list) {
                if (entry == null || String.valueOf(entry).isBlank()) {
                    continue;
                }
                commands.add(String.valueOf(entry).trim());
            }
        }

        if (commands.isEmpty()) {
            return List.of();
        }

        // Any executor other than "player" (compared ignoring case), including a missing one, runs
        // as the console.
        String executor = map.get("executor") == null ? "console" : String.valueOf(map.get("executor")).trim().toLowerCase(Locale.ROOT);
        CommandReward.ExecutorType executorType = executor.equals("player")
            ? CommandReward.ExecutorType.PLAYER
            : CommandReward.ExecutorType.CONSOLE;

        // The default label reflects the command count: one command shows "Comando", three show "3
        // comandos".
        String display = rewardDisplay(map, commands.size() == 1 ? "Comando" : commands.size() + " comandos");
        return List.of(new CommandReward(commands, executorType, display));
    }

    private String rewardDisplay(Map<?, ?> map, String fallback) {
        // The keys are checked in the order display, lore, nome; the first non-blank value wins
        // and is trimmed.
        Object display = map.get("display");
        if (display != null && !String.valueOf(display).isBlank()) {
            return String.valueOf(display).trim();
        }

        Object lore = map.get("lore");
        if (lore != null && !String.valueOf(lore).isBlank()) {
            return String.valueOf(lore).trim();
        }

        Object nome = map.get("nome");
        if (nome != null && !String.valueOf(nome).isBlank()) {
            return String.valueOf(nome).trim();
        }

        return fallback;
    }

    private int readInt(Object object, int fallback) {
        // Numbers are truncated by intValue, so 2.7 becomes 2; strings must parse exactly, so " 5"
        // with a space gives the fallback.
        if (object instanceof Number number) {
            return number.intValue();
        }
        if (object instanceof String string) {
            try {
                return Integer.parseInt(string);
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    public Enchantment resolveEnchantment(String input) {
        if (input == null || input.isBlank()) {
            return null;
        }

        // The input is normalized so that "Fire Aspect" becomes "fire_aspect".
        String normalized = input.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        List<String> attempts = new ArrayList<>();
        attempts.add(normalized);
        // Input without a namespace is also tried with "minecraft:" in front.
        if (!normalized.contains(":")) {
            attempts.add("minecraft:" + normalized);
        }

        for (String attempt : attempts) {
            NamespacedKey key = NamespacedKey.fromString(attempt);
            // fromString returns null for text that is not a valid key, and such attempts are
            // skipped.
            if (key == null) {
                continue;
            }
            Enchantment enchantment = Registry.ENCHANTMENT.get(key);
            if (enchantment != null) {
                return enchantment;
            }
        }

        // As a last resort, every registered enchantment is scanned and matched on either the full
        // key or the key part alone, so "custom_ench" finds "someplugin:custom_ench"; the first
        // match in registry order wins.
        for (Enchantment enchantment : Registry.ENCHANTMENT) {
            NamespacedKey key = enchantment.getKey();
            if (key.toString().equalsIgnoreCase(normalized) || key.getKey().equalsIgnoreCase(normalized)) {
                return enchantment;
            }
        }

        return null;
    }

    public Optional<EvolutionDefinition> findByMaterial(Material material) {
        return Optional.ofNullable(definitionsByMaterial.get(material));
    }

    public Optional<EvolutionDefinition> findById(String id) {
        // Ids are stored lowercased, so a mixed-case id finds nothing.
        return Optional.ofNullable(definitionsById.get(id));
    }

    public List<EvolutionDefinition> definitions() {
        // This is a snapshot: callers cannot change the index through it, and later reloads do not
        // change the returned list.
        return List.copyOf(definitionsById.values());
    }

    public int totalDefinitions() {
        return definitionsById.size();
    }

    public LanguageManager languageManager() {
        return languageManager;
    }

    private String prettifyMaterial(Material material) {
        // Uses the same capitalization as EnchantReward.prettify, applied to the enum name.
        String lower = material.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        StringBuilder builder = new StringBuilder();
        boolean upper = true;
        for (char character : lower.toCharArray()) {
            if (upper && Character.isLetter(character)) {
                builder.append(Character.toUpperCase(character));
                upper = false;
            } else {
                builder.append(character);
            }
            if (character == ' ') {
                upper = true;
            }
        }
        return builder.toString();
    }
}
