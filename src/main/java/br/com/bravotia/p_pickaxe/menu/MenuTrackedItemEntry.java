/*
 * Pairs a tracked item stack with its progress snapshot, source label and zero-based order.
 */
package br.com.bravotia.p_pickaxe.menu;

import br.com.bravotia.p_pickaxe.evolution.ProgressSnapshot;

import org.bukkit.inventory.ItemStack;

public record MenuTrackedItemEntry(
    ItemStack item,
    ProgressSnapshot snapshot,
    String sourceLabel,
    int order
) {
}
