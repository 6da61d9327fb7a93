// Stand-in for the Paper 1.21 API, written for P-Pickaxe: only the members it calls.
package org.bukkit.inventory;

public class AnvilInventory extends Inventory {

    public AnvilInventory(ItemStack first, ItemStack second) {
        super(null, 3, "Repair & Name");
        setItem(0, first);
        setItem(1, second);
    }
}
