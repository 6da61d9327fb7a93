/*
 * Reads the evolution menu layout from menu.yml in the plugin data folder and returns typed values
 * with defaults, so callers never deal with missing keys themselves. reload must run before any
 * getter. Global settings are under menu, per-evolution entries under menu.itens.<id>, and
 * per-category entries under menu.categorias.<id>, with ids lowercased. Material and text values
 * are trimmed, and blank or unknown values become an empty Optional. Navigation slots are clamped
 * into the chest size.
 */
package br.com.bravotia.p_pickaxe.menu;

import br.com.bravotia.p_pickaxe.P_Pickaxe;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads and normalizes the editable evolution menu configuration.
 */
public final class MenuConfigManager {

    private final P_Pickaxe plugin;
    /**
     * config is null until reload runs, and every getter dereferences it, so calling a getter
     * first throws NullPointerException.
     */
    private FileConfiguration config;

    public MenuConfigManager(P_Pickaxe plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads {@code menu.yml} from the plugin data folder.
     */
    public void reload() {
        File file = new File(this.plugin.getDataFolder(), "menu.yml");
        // For a missing or unreadable file, loadConfiguration logs the problem and returns an
        // empty configuration instead of throwing, so each getter then falls back to its default.
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Returns the configured menu chest size.
     *
     * @return menu size
     */
    public int size() {
        // The default of 54 is six rows of nine. The size is not validated here, so any configured
        // value reaches the caller unchanged.
        return this.config.getInt("menu.tamanho", 54);
    }

    /**
     * Returns the raw title, still containing color codes.
     *
     * @return configured menu title
     */
    public String title() {
        return this.config.getString("menu.titulo", "&8Itens Evolutivos");
    }

    public String categoryTitle() {
        return this.config.getString("menu.titulo-categoria", "&8Categoria: &f{categoria}");
    }

    /**
     * Indicates whether empty slots should be filled.
     *
     * @return true when a filler item should be used
     */
    public boolean fillEmpty() {
        return this.config.getBoolean("menu.preencher-vazio", true);
    }

    /**
     * A missing, unknown or air material falls back to a gray stained glass pane.
     */
    public Material fillerMaterial() {
        return matchMaterial(this.config.getString("menu.item-vazio.material", "GRAY_STAINED_GLASS_PANE"))
                .orElse(Material.GRAY_STAINED_GLASS_PANE);
    }

    public String fillerName() {
        return this.config.getString("menu.item-vazio.nome", " ");
    }

    /**
     * The defaults put navigation on the bottom row. For size 54, previous is 45, back is 47, info
     * is 49 and next is 53. Math.max keeps each default from going negative when the size is
     * smaller than 9.
     */
    public int previousPageSlot(int size) {
        return sanitizeSlot(this.config.getInt("menu.navegacao.slot-anterior", Math.max(0, size - 9)), size);
    }

    public int nextPageSlot(int size) {
        return sanitizeSlot(this.config.getInt("menu.navegacao.slot-proximo", Math.max(0, size - 1)), size);
    }

    public int pageInfoSlot(int size) {
        return sanitizeSlot(this.config.getInt("menu.navegacao.slot-info", Math.max(0, size - 5)), size);
    }

    public int backSlot(int size) {
        return sanitizeSlot(this.config.getInt("menu.navegacao.slot-voltar", Math.max(0, size - 7)), size);
    }

    /**
     * Returns an evolution-specific menu slot.
     *
     * @param evolutionId evolution identifier
     * @return configured slot, or empty when none is set
     */
    public Optional<Integer> slot(String evolutionId) {
        String path = itemPath(evolutionId) + ".slot";
        // isInt needs an integer value, so a quoted value such as "10" gives an empty Optional.
        // Unlike the navigation slots, this slot is not clamped.
        return this.config.isInt(path) ? Optional.of(this.config.getInt(path)) : Optional.empty();
    }

    public Optional<Material> itemMaterial(String evolutionId) {
        return matchMaterial(this.config.getString(itemPath(evolutionId) + ".material"));
    }

    /**
     * The keys are tried in the listed order and the first non-blank value wins, so head takes
     * precedence over head-url and so on down to hash.
     */
    public Optional<String> itemHead(String evolutionId) {
        String base = itemPath(evolutionId);
        return firstNonBlank(
                this.config.getString(base + ".head"),
                this.config.getString(base + ".head-url"),
                this.config.getString(base + ".url"),
                this.config.getString(base + ".texture"),
                this.config.getString(base + ".textura"),
                this.config.getString(base + ".hash")
        );
    }

    public Optional<String> itemName(String evolutionId) {
        return firstNonBlank(this.config.getString(itemPath(evolutionId) + ".nome"));
    }

    public List<String> itemLore(String evolutionId) {
        List<String> lore = this.config.getStringList(itemPath(evolutionId) + ".lore");
        // The result is never null.
        return lore == null ? Collections.emptyList() : lore;
    }

    public Optional<Integer> categorySlot(String categoryId) {
        String path = categoryPath(categoryId) + ".slot";
        return this.config.isInt(path) ? Optional.of(this.config.getInt(path)) : Optional.empty();
    }

    public Optional<Material> categoryMaterial(String categoryId) {
        return matchMaterial(this.config.getString(categoryPath(categoryId) + ".material"));
    }

    public Optional<String> categoryHead(String categoryId) {
        String base = categoryPath(categoryId);
        return firstNonBlank(
                this.config.getString(base + ".head"),
                this.config.getString(base + ".head-url"),
                this.config.getString(base + ".url"),
                this.config.getString(base + ".texture"),
                this.config.getString(base + ".textura"),
                this.config.getString(base + ".hash")
        );
    }

    public Optional<String> categoryName(String categoryId) {
        return firstNonBlank(this.config.getString(categoryPath(categoryId) + ".nome"));
    }

    public List<String> categoryLore(String categoryId) {
        List<String> lore = this.config.getStringList(categoryPath(categoryId) + ".lore");
        return lore == null ? Collections.emptyList() : lore;
    }

    /**
     * Material.matchMaterial ignores case, so " diamond_pickaxe " matches after trimming. Air
     * types count as no material, so the caller's fallback applies.
     */
    private Optional<Material> matchMaterial(String value) {
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }
        Material material = Material.matchMaterial(value.trim());
        if (material == null || material.isAir()) {
            return Optional.empty();
        }
        return Optional.of(material);
    }

    /**
     * Returns the first argument that has non-whitespace content, trimmed. If every value is null
     * or blank, the result is empty.
     */
    private Optional<String> firstNonBlank(String... values) {
        for (String value : values) {
            if (value != null && !value.isBlank()) {
                return Optional.of(value.trim());
            }
        }
        return Optional.empty();
    }

    /**
     * Only the id is lowercased, so the key in the YAML file must be lowercase to be found; for
     * example, id "Drill" reads menu.itens.drill. A null id throws NullPointerException.
     */
    private String itemPath(String evolutionId) {
        return "menu.itens." + evolutionId.toLowerCase();
    }

    private String categoryPath(String categoryId) {
        return "menu.categorias." + categoryId.toLowerCase();
    }

    /**
     * Clamps the slot into 0..size-1. For size 54, slot 60 becomes 53 and slot -3 becomes 0, and
     * any size of zero or less gives 0.
     */
    private int sanitizeSlot(int slot, int size) {
        if (size <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(size - 1, slot));
    }

    /**
     * Returns the raw menu.itens section, or null when that section is missing.
     */
    public ConfigurationSection section() {
        return this.config.getConfigurationSection("menu.itens");
    }
}
