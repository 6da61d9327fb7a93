// Stand-in for the Paper 1.21 API, written for P-Pickaxe: only the members it calls.
package org.bukkit.inventory;

/**
 * Keeps items in a fixed-size array, where setItem stores a clone and putItem stores the given
 * stack itself.
 */
public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] contents;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int index) {
        return contents[index];
    }

    public void setItem(int index, ItemStack item) {
        contents[index] = item == null ? null : item.clone();
    }

    protected ItemStack[] slots(int from, int to) {
        ItemStack[] slots = new ItemStack[to - from];
        System.arraycopy(contents, from, slots, 0, slots.length);
        return slots;
    }

    protected void putItem(int index, ItemStack item) {
        contents[index] = item;
    }
}
