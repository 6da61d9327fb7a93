/*
 * Awards one unit of trident-throw progress for each trident a player throws while in survival or
 * adventure mode. It listens at MONITOR priority and skips cancelled launches, so only launches
 * that go ahead are counted. The thrown item is taken from the player's hands and passed, with the
 * player, to the progress service.
 */
package br.com.bravotia.p_pickaxe.listener;

import br.com.bravotia.p_pickaxe.evolution.ItemProgressService;
import br.com.bravotia.p_pickaxe.evolution.ProgressType;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Accounts for thrown tridents as a progression action.
 */
public final class TridentProgressListener implements Listener {

    private final ItemProgressService progressService;

    public TridentProgressListener(ItemProgressService progressService) {
        this.progressService = progressService;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTridentLaunch(ProjectileLaunchEvent event) {
        if (!(event.getEntity() instanceof Trident trident)) {
            return;
        }
        if (!(trident.getShooter() instanceof Player player)) {
            return;
        }
        // Creative and spectator players return here, so no progress is recorded for them.
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }
        // The launch event does not say which hand threw the trident. The main hand is used when
        // it holds a trident; any other main-hand item switches to the off-hand stack, which is
        // passed on without a further type check.
        ItemStack usedItem = player.getInventory().getItemInMainHand();
        if (usedItem == null || usedItem.getType() != Material.TRIDENT) {
            usedItem = player.getInventory().getItemInOffHand();
        }
        progressService.addProgress(player, usedItem, ProgressType.THROW_TRIDENT, 1);
    }
}
