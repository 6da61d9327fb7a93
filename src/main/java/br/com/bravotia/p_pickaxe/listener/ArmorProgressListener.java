/*
 * Credits worn armor for taking hits. For each damage event that reaches a player and that no
 * earlier handler cancelled, the MONITOR handler adds one TAKE_DAMAGE point to each armor slot's
 * item through ItemProgressService.addProgress, whatever the damage amount.
 */
package br.com.bravotia.p_pickaxe.listener;

import br.com.bravotia.p_pickaxe.evolution.ItemProgressService;
import br.com.bravotia.p_pickaxe.evolution.ProgressType;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

public final class ArmorProgressListener implements Listener {

    private final ItemProgressService progressService;

    public ArmorProgressListener(ItemProgressService progressService) {
        this.progressService = progressService;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // getArmorContents returns all four armor slots, empty ones included, so addProgress is
        // handed whatever each slot holds, null or an air stack.
        for (ItemStack piece : player.getInventory().getArmorContents()) {
            progressService.addProgress(player, piece, ProgressType.TAKE_DAMAGE, 1);
        }
    }
}
