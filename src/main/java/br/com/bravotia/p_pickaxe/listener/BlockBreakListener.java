/*
 * Counts mined blocks: once all other handlers have run, each uncancelled block break adds one
 * unit of block progress, via addBlockProgress, to the item in the breaker's main hand.
 */
package br.com.bravotia.p_pickaxe.listener;

import br.com.bravotia.p_pickaxe.evolution.ItemProgressService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public final class BlockBreakListener implements Listener {

    private final ItemProgressService progressService;

    public BlockBreakListener(ItemProgressService progressService) {
        this.progressService = progressService;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        // An empty main hand comes back as an air stack and is passed on as is.
        progressService.addBlockProgress(player, player.getInventory().getItemInMainHand(), 1);
    }
}
