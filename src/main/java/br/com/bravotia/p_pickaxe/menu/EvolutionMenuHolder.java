/*
 * Holds the navigation state of one open evolution menu, so a click handler can read from the
 * inventory's holder which page and level is shown and which slots lead where. The level follows
 * from which ids are set: with neither set it is the category list, with only a category it is
 * that category's definitions, and with a definition id it is that definition's item instances.
 * getInventory returns null until setInventory has attached the backing inventory.
 */
package br.com.bravotia.p_pickaxe.menu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Mutable menu holder that stores active navigation state and clickable targets.
 */
public final class EvolutionMenuHolder implements InventoryHolder {

    /**
     * This field is not final and stays null until setInventory is called.
     */
    private Inventory inventory;
    private final int page;
    private final int previousSlot;
    private final int nextSlot;
    private final int backSlot;
    private final String categoryId;
    private final String definitionId;
    /**
     * These maps link clicked slots to the ids they open. A slot with no entry gives null from
     * targetCategory and targetDefinition.
     */
    private final Map<Integer, String> categoryTargets;
    private final Map<Integer, String> definitionTargets;

    public EvolutionMenuHolder(
            int page,
            int previousSlot,
            int nextSlot,
            int backSlot,
            String categoryId,
            String definitionId,
            Map<Integer, String> categoryTargets,
            Map<Integer, String> definitionTargets
    ) {
        this.page = page;
        this.previousSlot = previousSlot;
        this.nextSlot = nextSlot;
        this.backSlot = backSlot;
        this.categoryId = categoryId;
        this.definitionId = definitionId;
        // The maps are copied, so later changes to the caller's maps do not reach this holder, and
        // the set methods can write even when the caller passed an immutable map. A null map
        // throws NullPointerException in the copy constructor.
        this.categoryTargets = new HashMap<>(categoryTargets);
        this.definitionTargets = new HashMap<>(definitionTargets);
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    /**
     * Returns the page currently shown by the menu.
     *
     * @return zero-based page index
     */
    public int page() {
        return this.page;
    }

    public int previousSlot() {
        return this.previousSlot;
    }

    public int nextSlot() {
        return this.nextSlot;
    }

    public int backSlot() {
        return this.backSlot;
    }

    public String categoryId() {
        return this.categoryId;
    }

    public String definitionId() {
        return this.definitionId;
    }

    public boolean isRootMenu() {
        return this.categoryId == null && this.definitionId == null;
    }

    public boolean isDefinitionMenu() {
        return this.categoryId != null && this.definitionId == null;
    }

    /**
     * Only definitionId is checked, so any holder with a definition id counts as the instance
     * view, whether or not categoryId is set.
     */
    public boolean isItemInstancesMenu() {
        return this.definitionId != null;
    }

    public String targetCategory(int slot) {
        return this.categoryTargets.get(slot);
    }

    /**
     * put replaces any earlier target stored for the same slot.
     */
    public void setCategoryTarget(int slot, String categoryId) {
        this.categoryTargets.put(slot, categoryId);
    }

    public String targetDefinition(int slot) {
        return this.definitionTargets.get(slot);
    }

    public void setDefinitionTarget(int slot, String definitionId) {
        this.definitionTargets.put(slot, definitionId);
    }

    @Override
    public Inventory getInventory() {
        return this.inventory;
    }
}
