/*
 * Turns combat into item progress, one point per event: a kill credits KILL_ENTITIES to the
 * killer's main-hand item, and a shot from a player credits SHOOT_PROJECTILES to the bow or
 * crossbow that fired. Both handlers run at MONITOR, after other handlers have had their say.
 */
package br.com.bravotia.p_pickaxe.listener;

import br.com.bravotia.p_pickaxe.evolution.ItemProgressService;
import br.com.bravotia.p_pickaxe.evolution.ProgressType;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;

public final class CombatProgressListener implements Listener {

    private final ItemProgressService progressService;

    public CombatProgressListener(ItemProgressService progressService) {
        this.progressService = progressService;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDeath(EntityDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        // Deaths with no player killer, such as a fall or a mob's attack, give null here and earn
        // nothing.
        if (killer == null) {
            return;
        }
        progressService.addProgress(killer, killer.getInventory().getItemInMainHand(), ProgressType.KILL_ENTITIES, 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onShootBow(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // getBow is the item that fired the shot, so an off-hand bow is credited rather than
        // whatever the main hand holds.
        progressService.addProgress(player, event.getBow(), ProgressType.SHOOT_PROJECTILES, 1);
    }
}
