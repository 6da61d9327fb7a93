// Stand-in for the Paper 1.21 API, written for P-Pickaxe: only the members it calls.
package org.bukkit.inventory;

public class CraftingInventory extends Inventory {

    public CraftingInventory(ItemStack... matrix) {
        super(null, 10, "Crafting");
        for (int i = 0; i < matrix.length; i++) {
            setItem(i + 1, matrix[i]);
        }
    }

    /**
     * Always nine slots here, where Paper's 2x2 grid gives four.
     */
    public ItemStack[] getMatrix() {
        return slots(1, 10);
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }
}
