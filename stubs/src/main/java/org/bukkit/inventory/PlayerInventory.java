// Stand-in for the Paper 1.21 API, written for P-Pickaxe: only the members it calls.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    private static final int ARMOR_START = 36;
    private static final int OFF_HAND = 40;
    private int heldItemSlot;

    public PlayerInventory() {
        super(null, 41, "Inventory");
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        // Any slot is stored here; Bukkit rejects a slot outside the hotbar range 0 to 8 with an
        // IllegalArgumentException.
        this.heldItemSlot = slot;
    }

    public ItemStack getItemInMainHand() {
        return orAir(getItem(heldItemSlot));
    }

    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    public ItemStack[] getStorageContents() {
        return slots(0, ARMOR_START);
    }

    public ItemStack[] getArmorContents() {
        return slots(ARMOR_START, OFF_HAND);
    }

    @Override
    public void setItem(int index, ItemStack item) {
        putItem(index, item);
    }

    private ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
