/*
 * Builds and opens paged chest menus at three levels: the list of categories, the evolution
 * definitions in one category, and the tracked items a player holds for one definition. Each
 * public open method gathers its entries and passes a renderer lambda to openPagedInventory. That
 * method sizes the inventory from menu config, reserves navigation slots, clamps the page, picks
 * the title and filler, and lets the renderer place icons. It then copies the slot-to-id targets
 * the renderer returns into the EvolutionMenuHolder, which also keeps the page, navigation slots
 * and ids. Navigation and back buttons are set after the content, so they overwrite whatever sits
 * in those slots.
 */
package br.com.bravotia.p_pickaxe.menu;

import br.com.bravotia.p_pickaxe.P_Pickaxe;
import br.com.bravotia.p_pickaxe.config.LanguageManager;
import br.com.bravotia.p_pickaxe.evolution.EvolutionDefinition;
import br.com.bravotia.p_pickaxe.evolution.ItemProgressService;
import br.com.bravotia.p_pickaxe.evolution.ProgressSnapshot;
import br.com.bravotia.p_pickaxe.util.ColorUtil;
import br.com.bravotia.p_pickaxe.util.HeadUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class MenuManager {

    private final P_Pickaxe plugin;
    private final LanguageManager languageManager;
    private final ItemProgressService progressService;
    private final MenuConfigManager menuConfigManager;

    public MenuManager(P_Pickaxe plugin, LanguageManager languageManager, ItemProgressService progressService, MenuConfigManager menuConfigManager) {
        this.plugin = plugin;
        this.languageManager = languageManager;
        this.progressService = progressService;
        this.menuConfigManager = menuConfigManager;
    }

    public void open(Player player) {
        openCategories(player, 0);
    }

    /**
     * Categories appear in the order they first occur among the definitions. The renderer maps
     * each filled slot to its category id and returns no definition targets.
     */
    public void openCategories(Player player, int requestedPage) {
        LinkedHashMap<String, List<EvolutionDefinition>> grouped = definitionsByCategory();
        List<String> categories = new ArrayList<>(grouped.keySet());
        openPagedInventory(player, requestedPage, null, categories, (inventory, contentSlots, page) -> {
            Map<Integer, String> targets = new LinkedHashMap<>();
            // The ordered list lines up with contentSlots for page 0, so configured category slots
            // apply to the first page only. Categories beyond that page come after it in the list.
            List<String> orderedCategories = orderedCategories(categories, contentSlots);
            // With 18 content slots, page 1 starts at index 18.
            int startIndex = page * contentSlots.size();
            for (int slotIndex = 0; slotIndex < contentSlots.size(); slotIndex++) {
                int categoryIndex = startIndex + slotIndex;
                if (categoryIndex >= orderedCategories.size()) {
                    break;
                }

                String categoryId = orderedCategories.get(categoryIndex);
                // A null marks a slot with no category to show; the slot keeps the filler or stays
                // empty.
                if (categoryId == null) {
                    continue;
                }
                inventory.setItem(contentSlots.get(slotIndex), createCategoryIcon(player, categoryId, grouped.getOrDefault(categoryId, List.of())));
                targets.put(contentSlots.get(slotIndex), categoryId);
            }
            return new MenuTargets(targets, Map.of());
        });
    }

    /**
     * An unknown category id gives an empty list, so the menu opens as a single empty page with a
     * back button.
     */
    public void openCategory(Player player, String categoryId, int requestedPage) {
        List<EvolutionDefinition> definitions = definitionsByCategory().getOrDefault(categoryId, List.of());
        openPagedInventory(player, requestedPage, categoryId, definitions, (inventory, contentSlots, page) -> {
            List<EvolutionDefinition> orderedDefinitions = orderedDefinitions(definitions, contentSlots);
            Map<Integer, String> targets = new LinkedHashMap<>();
            int startIndex = page * contentSlots.size();
            for (int slotIndex = 0; slotIndex < contentSlots.size(); slotIndex++) {
                int definitionIndex = startIndex + slotIndex;
                if (definitionIndex >= orderedDefinitions.size()) {
                    break;
                }

                EvolutionDefinition definition = orderedDefinitions.get(definitionIndex);
                if (definition == null) {
                    continue;
                }
                int slot = contentSlots.get(slotIndex);
                inventory.setItem(slot, createEvolutionIcon(player, definition));
                targets.put(slot, definition.id());
            }
            return new MenuTargets(Map.of(), targets);
        });
    }

    /**
     * If the definition id no longer resolves, the player is sent to page 0 of the category view
     * instead.
     */
    public void openDefinitionItems(Player player, String categoryId, String definitionId, int requestedPage) {
        Optional<EvolutionDefinition> optionalDefinition = plugin.evolutionManager().findById(definitionId);
        if (optionalDefinition.isEmpty()) {
            openCategory(player, categoryId, 0);
            return;
        }

        EvolutionDefinition definition = optionalDefinition.get();
        List<MenuTrackedItemEntry> entries = progressService.trackedMatchingItems(player, definition);
        openPagedInventory(player, requestedPage, categoryId, definitionId, entries, (inventory, contentSlots, page) -> {
            int startIndex = page * contentSlots.size();
            for (int slotIndex = 0; slotIndex < contentSlots.size(); slotIndex++) {
                int entryIndex = startIndex + slotIndex;
                if (entryIndex >= entries.size()) {
                    break;
                }

                inventory.setItem(contentSlots.get(slotIndex), createTrackedItemIcon(definition, entries.get(entryIndex)));
            }

            // No targets are returned, so the holder records no slot ids for these item icons.
            return MenuTargets.empty();
        });
    }

    /**
     * Passes a null definition id, which selects the category or top-level title and back button.
     */
    private <T> void openPagedInventory(Player player, int requestedPage, String categoryId, List<T> entries, PageRenderer<T> renderer) {
        openPagedInventory(player, requestedPage, categoryId, null, entries, renderer);
    }

    /**
     * The order is: compute the layout, clamp the page, create the holder and inventory, fill,
     * render, record targets, add navigation, then open. Rendering after filling lets icons
     * replace filler, and navigation comes last so it wins over both.
     */
    private <T> void openPagedInventory(Player player, int requestedPage, String categoryId, String definitionId, List<T> entries, PageRenderer<T> renderer) {
        int size = sanitizeSize(menuConfigManager.size());
        int previousSlot = menuConfigManager.previousPageSlot(size);
        int nextSlot = menuConfigManager.nextPageSlot(size);
        int infoSlot = menuConfigManager.pageInfoSlot(size);
        int backSlot = menuConfigManager.backSlot(size);

        // Content slots leave out the four reserved slots and, for menus of two or more rows, the
        // whole bottom row.
        List<Integer> contentSlots = contentSlots(size, previousSlot, nextSlot, infoSlot, backSlot);
        if (contentSlots.isEmpty()) {
            // If filtering leaves no slots, every slot becomes content, including the navigation
            // slots.
            contentSlots = fallbackContentSlots(size);
        }

        // The divisor is never zero because the size is at least 9. For example, 20 entries over
        // 18 slots gives ceil(1.11) = 2 pages, and 0 entries still gives 1 page.
        int totalPages = Math.max(1, (int) Math.ceil((double) entries.size() / contentSlots.size()));
        // Out-of-range requests are clamped: page 5 of 2 becomes 1, and -1 becomes 0.
        int page = Math.max(0, Math.min(requestedPage, totalPages - 1));
        // The holder starts with empty target maps, which are filled after rendering.
        EvolutionMenuHolder holder = new EvolutionMenuHolder(page, previousSlot, nextSlot, backSlot, categoryId, definitionId, new LinkedHashMap<>(), new LinkedHashMap<>());

        // With no category the main title is used. With a category only, the category title is
        // used with the "categoria" placeholder. With a definition as well, the items title is
        // used, which also has an "item" placeholder.
        String title = ColorUtil.color(categoryId == null
            ? menuConfigManager.title()
            : definitionId == null
                ? languageManager.formatText(menuConfigManager.categoryTitle(), Map.of("categoria", prettify(categoryId)))
                : languageManager.formatText(languageManager.raw("menu.titulo-itens"), Map.of("categoria", prettify(categoryId), "item", resolveDefinitionName(definitionId))));
        Inventory inventory = Bukkit.createInventory(holder, size, title);
        // The holder is attached after creation because createInventory needs the holder first.
        holder.setInventory(inventory);

        if (menuConfigManager.fillEmpty()) {
            fillEmpty(inventory);
        }

        MenuTargets targets = renderer.render(inventory, contentSlots, page);
        for (Map.Entry<Integer, String> entry : targets.categoryTargets().entrySet()) {
            holder.setCategoryTarget(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Integer, String> entry : targets.definitionTargets().entrySet()) {
            holder.setDefinitionTarget(entry.getKey(), entry.getValue());
        }

        // Page info and arrows appear only when there are several pages. Previous is hidden on the
        // first page and next is hidden on the last.
        if (totalPages > 1) {
            inventory.setItem(infoSlot, createPageInfoItem(page + 1, totalPages));
            if (page > 0) {
                inventory.setItem(previousSlot, createNavigationItem(Material.ARROW, languageManager.format("menu.pagina-anterior")));
            }
            if (page + 1 < totalPages) {
                inventory.setItem(nextSlot, createNavigationItem(Material.ARROW, languageManager.format("menu.proxima-pagina")));
            }
        }

        // The item view gets a back-to-items button and the category view gets a
        // back-to-categories button. The top-level menu has no back button.
        if (definitionId != null) {
            inventory.setItem(backSlot, createNavigationItem(Material.BARRIER, languageManager.format("menu.voltar-itens")));
        } else if (categoryId != null) {
            inventory.setItem(backSlot, createNavigationItem(Material.BARRIER, languageManager.format("menu.voltar-categorias")));
        }

        player.openInventory(inventory);
        languageManager.send(player, "messages.menu-aberto");
    }

    /**
     * Keys keep the order in which each category is first seen, and each list keeps the
     * definitions' original order.
     */
    private LinkedHashMap<String, List<EvolutionDefinition>> definitionsByCategory() {
        LinkedHashMap<String, List<EvolutionDefinition>> grouped = new LinkedHashMap<>();
        for (EvolutionDefinition definition : plugin.evolutionManager().definitions()) {
            grouped.computeIfAbsent(definition.categoryId(), ignored -> new ArrayList<>()).add(definition);
        }
        return grouped;
    }

    /**
     * Returns a list whose index i matches contentSlots.get(i) on page 0. A category takes its
     * configured slot only if that slot is a content slot not already claimed, so the first one
     * wins. The other categories fill the remaining positions in order, and any left over are
     * appended for later pages. Example: slots [0,1,2] with A set to slot 2 and B, C, D unset
     * gives [B, C, A, D].
     */
    private List<String> orderedCategories(List<String> categories, List<Integer> contentSlots) {
        Map<Integer, String> fixedSlots = new LinkedHashMap<>();
        List<String> automatic = new ArrayList<>();
        for (String categoryId : categories) {
            // -1 is never a content slot, so a category with no configured slot goes to the
            // automatic list.
            int configuredSlot = menuConfigManager.categorySlot(categoryId).orElse(-1);
            if (contentSlots.contains(configuredSlot) && !fixedSlots.containsKey(configuredSlot)) {
                fixedSlots.put(configuredSlot, categoryId);
                continue;
            }
            automatic.add(categoryId);
        }

        List<String> ordered = new ArrayList<>();
        for (int slot : contentSlots) {
            String fixed = fixedSlots.get(slot);
            if (fixed != null) {
                ordered.add(fixed);
            } else {
                // A null is added once the automatic categories run out. For example, A alone set
                // to slot 2 gives [null, null, A].
                ordered.add(automatic.isEmpty() ? null : automatic.remove(0));
            }
        }
        ordered.addAll(automatic);
        return ordered;
    }

    /**
     * Uses the same placement rules as orderedCategories, keyed by definition id.
     */
    private List<EvolutionDefinition> orderedDefinitions(List<EvolutionDefinition> definitions, List<Integer> contentSlots) {
        Map<Integer, EvolutionDefinition> fixedSlots = new LinkedHashMap<>();
        List<EvolutionDefinition> automatic = new ArrayList<>();
        for (EvolutionDefinition definition : definitions) {
            int configuredSlot = menuConfigManager.slot(definition.id()).orElse(-1);
            if (contentSlots.contains(configuredSlot) && !fixedSlots.containsKey(configuredSlot)) {
                fixedSlots.put(configuredSlot, definition);
                continue;
            }
            automatic.add(definition);
        }

        List<EvolutionDefinition> ordered = new ArrayList<>();
        for (int slot : contentSlots) {
            EvolutionDefinition fixed = fixedSlots.get(slot);
            if (fixed != null) {
                ordered.add(fixed);
            } else {
                ordered.add(automatic.isEmpty() ? null : automatic.remove(0));
            }
        }
        ordered.addAll(automatic);
        return ordered;
    }

    /**
     * The icon is the configured head if HeadUtil builds one, otherwise the configured material.
     * Failing both, it uses the first definition's icon material, or a chest when the category has
     * no definitions.
     */
    private ItemStack createCategoryIcon(Player player, String categoryId, List<EvolutionDefinition> definitions) {
        Optional<String> configuredHead = menuConfigManager.categoryHead(categoryId);
        Material fallbackMaterial = definitions.isEmpty() ? Material.CHEST : definitions.get(0).iconMaterial();
        ItemStack icon = configuredHead.flatMap(HeadUtil::createHead)
            .orElseGet(() -> new ItemStack(menuConfigManager.categoryMaterial(categoryId).orElse(fallbackMaterial)));

        ItemMeta meta = icon.getItemMeta();
        if (meta == null) {
            return icon;
        }

        // owned_amount sums matches across the whole category; counts of 3 and 1 show 4.
        int ownedCount = 0;
        for (EvolutionDefinition definition : definitions) {
            ownedCount += progressService.countMatchingItems(player, definition);
        }

        Map<String, String> placeholders = new LinkedHashMap<>();
        placeholders.put("categoria", prettify(categoryId));
        placeholders.put("configured_amount", String.valueOf(definitions.size()));
        placeholders.put("owned_amount", String.valueOf(ownedCount));

        // Config name and lore override the language defaults. An empty configured lore counts as
        // unset.
        String nameTemplate = menuConfigManager.categoryName(categoryId).orElse(languageManager.raw("menu.categoria-nome"));
        List<String> loreTemplate = menuConfigManager.categoryLore(categoryId);
        if (loreTemplate.isEmpty()) {
            loreTemplate = languageManager.rawList("menu.categoria-lore");
        }

        meta.setDisplayName(ColorUtil.color(languageManager.formatText(nameTemplate, placeholders)));
        meta.setLore(ColorUtil.color(languageManager.formatTextList(loreTemplate, placeholders)));
        icon.setItemMeta(meta);
        return icon;
    }

    /**
     * Icon choice follows the same order as category icons: head, then configured material, then
     * the definition's own icon material.
     */
    private ItemStack createEvolutionIcon(Player player, EvolutionDefinition definition) {
        ItemStack icon = menuConfigManager.itemHead(definition.id()).flatMap(HeadUtil::createHead)
            .orElseGet(() -> new ItemStack(menuConfigManager.itemMaterial(definition.id()).orElse(definition.iconMaterial())));
        ItemMeta meta = icon.getItemMeta();
        if (meta == null) {
            return icon;
        }

        ProgressSnapshot snapshot = progressService.bestSnapshotInInventory(player, definition);
        int ownedAmount = progressService.countMatchingItems(player, definition);
        String status;
        String nextRewards;
        // There are three states. Not found and complete both show the empty next-reward text, and
        // only an in-progress item shows the rewards after its current level.
        if (!snapshot.found()) {
            status = languageManager.format("menu.nao-encontrado");
            nextRewards = languageManager.format("menu.proxima-recompensa-vazio");
        } else if (snapshot.complete()) {
            status = languageManager.format("menu.completo");
            nextRewards = languageManager.format("menu.proxima-recompensa-vazio");
        } else {
            status = languageManager.format("menu.em-evolucao");
            nextRewards = definition.nextRewardsText(snapshot.level());
        }

        Map<String, String> placeholders = progressService.placeholders(definition, snapshot, status, nextRewards);
        // The map returned by placeholders must be mutable because entries are added to it here.
        placeholders.put("owned_amount", String.valueOf(ownedAmount));

        String itemNameTemplate = menuConfigManager.itemName(definition.id()).orElse(languageManager.raw("menu.item-name"));
        List<String> loreTemplate = menuConfigManager.itemLore(definition.id());
        if (loreTemplate.isEmpty()) {
            loreTemplate = languageManager.rawList("menu.item-lore");
        }

        meta.setDisplayName(ColorUtil.color(languageManager.formatText(itemNameTemplate, placeholders)));
        meta.setLore(ColorUtil.color(languageManager.formatTextList(loreTemplate, placeholders)));
        icon.setItemMeta(meta);
        return icon;
    }

    /**
     * The tracked stack is cloned so the name and lore changes apply only to the menu icon. Unlike
     * the definition icon, there is no not-found state, only complete or evolving.
     */
    private ItemStack createTrackedItemIcon(EvolutionDefinition definition, MenuTrackedItemEntry entry) {
        ItemStack icon = entry.item().clone();
        ItemMeta meta = icon.getItemMeta();
        if (meta == null) {
            return icon;
        }

        ProgressSnapshot snapshot = entry.snapshot();
        String status = snapshot.complete() ? languageManager.format("menu.completo") : languageManager.format("menu.em-evolucao");
        String nextRewards = snapshot.complete()
            ? languageManager.format("menu.proxima-recompensa-vazio")
            : definition.nextRewardsText(snapshot.level());
        Map<String, String> placeholders = progressService.placeholders(definition, snapshot, status, nextRewards);
        placeholders.put("source", entry.sourceLabel());
        // The order is shown 1-based, so order 0 displays as index 1.
        placeholders.put("index", String.valueOf(entry.order() + 1));

        meta.setDisplayName(ColorUtil.color(languageManager.formatText(languageManager.raw("menu.item-individual-nome"), placeholders)));
        meta.setLore(ColorUtil.color(languageManager.formatTextList(languageManager.rawList("menu.item-individual-lore"), placeholders)));
        icon.setItemMeta(meta);
        return icon;
    }

    /**
     * One filler stack with the configured name is set into every slot of the inventory.
     */
    private void fillEmpty(Inventory inventory) {
        ItemStack empty = new ItemStack(menuConfigManager.fillerMaterial());
        ItemMeta meta = empty.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ColorUtil.color(menuConfigManager.fillerName()));
            empty.setItemMeta(meta);
        }

        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, empty);
        }
    }

    private List<Integer> contentSlots(int size, int previousSlot, int nextSlot, int infoSlot, int backSlot) {
        List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < size; slot++) {
            boolean reserved = slot == previousSlot || slot == nextSlot || slot == infoSlot || slot == backSlot;
            // For size 27, this removes slots 18–26, leaving 0–17 minus any reserved slot among
            // them.
            if (reserved || (size >= 18 && slot >= size - 9)) {
                continue;
            }

            slots.add(slot);
        }

        return slots;
    }

    private List<Integer> fallbackContentSlots(int size) {
        List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < size; slot++) {
            slots.add(slot);
        }
        return slots;
    }

    private ItemStack createNavigationItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ColorUtil.color(name));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createPageInfoItem(int page, int totalPages) {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            Map<String, String> placeholders = new LinkedHashMap<>();
            placeholders.put("page", String.valueOf(page));
            placeholders.put("total_pages", String.valueOf(totalPages));
            meta.setDisplayName(ColorUtil.color(languageManager.format("menu.info-pagina", placeholders)));
            item.setItemMeta(meta);
        }
        return item;
    }

    private int sanitizeSize(int configuredSize) {
        int size = Math.max(9, Math.min(54, configuredSize));
        // The size is clamped to 9–54 and rounded down to a whole row: 30 gives 27, 5 gives 9, and
        // 100 gives 54.
        return (size / 9) * 9;
    }

    /**
     * Lowercases the value, turns underscores into spaces and capitalises the first character, so
     * "IRON_TOOLS" becomes "Iron tools". The value must not be empty, since charAt(0) would throw.
     */
    private String prettify(String value) {
        String lower = value.toLowerCase().replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    /**
     * Called once per open with the final content slots and clamped page. It places the icons and
     * returns their slot targets.
     */
    @FunctionalInterface
    private interface PageRenderer<T> {
        MenuTargets render(Inventory inventory, List<Integer> contentSlots, int page);
    }

    /**
     * Maps from slot to id: one for category icons and one for definition icons.
     */
    private record MenuTargets(Map<Integer, String> categoryTargets, Map<Integer, String> definitionTargets) {

        private static MenuTargets empty() {
            return new MenuTargets(Map.of(), Map.of());
        }
    }

    /**
     * Falls back to the prettified id when the definition is unknown. The fallback is computed
     * even when a name is found.
     */
    private String resolveDefinitionName(String definitionId) {
        return plugin.evolutionManager().findById(definitionId)
            .map(EvolutionDefinition::displayName)
            .orElse(prettify(definitionId));
    }
}
