/*
 * Common contract for stage rewards: apply changes the item meta or runs effects and returns
 * warning texts, with newlyReached marking a first reach; display gives the reward's label.
 */
package br.com.bravotia.p_pickaxe.evolution;

import br.com.bravotia.p_pickaxe.P_Pickaxe;

import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.ItemMeta;

public interface EvolutionReward {
    Set<String> apply(
        P_Pickaxe plugin,
        EvolutionManager evolutionManager,
        Player player,
        ItemMeta meta,
        boolean newlyReached,
        Map<String, String> placeholders
    );

    String display();
}
