// Stand-in for the Paper 1.21 API, written for P-Pickaxe: only the members it calls.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class Enchantment implements Keyed {

    private final NamespacedKey key;
    private final int maxLevel;

    /**
     * Paper's Enchantment is abstract. Here it is built directly.
     */
    public Enchantment(NamespacedKey key, int maxLevel) {
        this.key = key;
        this.maxLevel = maxLevel;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
