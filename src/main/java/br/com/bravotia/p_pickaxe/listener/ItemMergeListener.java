/*
 * Carries evolution progress into combined items. When a crafting grid or an anvil prepares its
 * output, inheritBestProgress writes progress from the inputs onto the result (the whole grid for
 * crafting, both input slots for the anvil), and the result is put back. HIGHEST priority lets
 * earlier handlers settle the result first, and an empty output is left alone.
 */
package br.com.bravotia.p_pickaxe.listener;

import br.com.bravotia.p_pickaxe.evolution.ItemProgressService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

public final class ItemMergeListener implements Listener {

    private final ItemProgressService progressService;

    public ItemMergeListener(ItemProgressService progressService) {
        this.progressService = progressService;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        CraftingInventory inventory = event.getInventory();
        ItemStack result = inventory.getResult();
        if (result == null) {
            return;
        }
        progressService.inheritBestProgress(result, inventory.getMatrix());
        // Writing the result back makes the changes from inheritBestProgress reach the output slot
        // even if getResult handed out a copy.
        inventory.setResult(result);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        ItemStack result = event.getResult();
        if (result == null) {
            return;
        }
        // Slots 0 and 1 are the anvil's left and right inputs; either can be null when that slot
        // is empty.
        progressService.inheritBestProgress(result, event.getInventory().getItem(0), event.getInventory().getItem(1));
        event.setResult(result);
    }
}
