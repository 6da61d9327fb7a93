/*
 * Cancels clicks and drags on inventories whose holder is an EvolutionMenuHolder, so items cannot
 * be moved, and turns top-menu clicks into MenuManager navigation calls using the state stored in
 * the holder. Navigation buttons are checked before content targets. Page bounds are left to
 * MenuManager, which receives page() plus or minus one as is.
 */
package br.com.bravotia.p_pickaxe.menu;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Routes menu clicks through the holder state.
 */
public final class MenuListener implements Listener {

    private final MenuManager menuManager;

    public MenuListener(MenuManager menuManager) {
        this.menuManager = menuManager;
    }

    /**
     * Cancels and dispatches clicks inside plugin-owned inventories.
     *
     * @param event inventory click event
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof EvolutionMenuHolder holder)) {
            return;
        }
        // The click is cancelled before any other check, so even clicks by non-players or in the
        // player's own inventory area move nothing while the menu is open.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // The raw slot and the converted slot differ when the click lands in the lower player
        // inventory, and the raw slot is negative for clicks outside the window, so only top-menu
        // slots continue.
        if (event.getRawSlot() != event.getSlot() || event.getRawSlot() < 0) {
            return;
        }

        // Previous and next keep the current level and ids and change the page by one. The
        // item-instance level is tested before the category level, as in the holder.
        if (event.getRawSlot() == holder.previousSlot()) {
            if (holder.isRootMenu()) {
                this.menuManager.openCategories(player, holder.page() - 1);
            } else if (holder.isItemInstancesMenu()) {
                this.menuManager.openDefinitionItems(player, holder.categoryId(), holder.definitionId(), holder.page() - 1);
            } else {
                this.menuManager.openCategory(player, holder.categoryId(), holder.page() - 1);
            }
            return;
        }

        if (event.getRawSlot() == holder.nextSlot()) {
            if (holder.isRootMenu()) {
                this.menuManager.openCategories(player, holder.page() + 1);
            } else if (holder.isItemInstancesMenu()) {
                this.menuManager.openDefinitionItems(player, holder.categoryId(), holder.definitionId(), holder.page() + 1);
            } else {
                this.menuManager.openCategory(player, holder.categoryId(), holder.page() + 1);
            }
            return;
        }

        // Back goes up one level and resets to page 0: from item instances to the category, and
        // from a category to the root list. The root has no back button, so a root click on
        // backSlot falls through to the target lookups.
        if (!holder.isRootMenu() && event.getRawSlot() == holder.backSlot()) {
            if (holder.isItemInstancesMenu()) {
                this.menuManager.openCategory(player, holder.categoryId(), 0);
            } else {
                this.menuManager.openCategories(player, 0);
            }
            return;
        }

        // When a slot has both targets, the category target wins over the definition target.
        String categoryId = holder.targetCategory(event.getRawSlot());
        if (categoryId != null) {
            this.menuManager.openCategory(player, categoryId, 0);
            return;
        }

        String definitionId = holder.targetDefinition(event.getRawSlot());
        // A definition opens only inside a category, because openDefinitionItems needs the
        // category id.
        if (definitionId != null && holder.categoryId() != null) {
            this.menuManager.openDefinitionItems(player, holder.categoryId(), definitionId, 0);
        }
    }

    /**
     * Prevents items from being redistributed across plugin-owned menu slots.
     *
     * @param event inventory drag event
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // The whole drag is cancelled when the top inventory is a menu, even if the drag touches
        // only the player's slots.
        if (event.getInventory().getHolder() instanceof EvolutionMenuHolder) {
            event.setCancelled(true);
        }
    }
}
