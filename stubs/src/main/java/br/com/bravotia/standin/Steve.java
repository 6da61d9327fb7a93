// Stand-in for the Paper 1.21 server, written for P-Pickaxe: the one online player, Steve, who prints what he sees.
package br.com.bravotia.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public final class Steve implements Player {

    private final StandInServer server;
    private final PlayerInventory inventory = new PlayerInventory();
    private final UUID uniqueId = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private Inventory openInventory;

    Steve(StandInServer server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "Steve";
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public Player getKiller() {
        return null;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    /**
     * Changes the mode without firing PlayerGameModeChangeEvent, which Paper fires for a real
     * player.
     */
    void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.permits(permission, op);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[chat] " + message);
    }

    @Override
    public void sendActionBar(Component message) {
        server.print("[actionbar] " + LegacyComponentSerializer.legacySection().serialize(message));
    }

    Inventory openedInventory() {
        return openInventory;
    }

    @Override
    public void openInventory(Inventory inventory) {
        // Opening records the menu without firing InventoryOpenEvent, and nothing here clears it,
        // so later click and drag commands keep targeting it; Paper fires that event and lets a
        // handler cancel the opening.
        this.openInventory = inventory;
        server.print("[menu] " + inventory.getTitle());
        List<String> items = new ArrayList<>();
        Map<String, Integer> counts = new HashMap<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            items.add(describe(inventory.getItem(slot)));
            counts.merge(items.get(slot), 1, Integer::sum);
        }
        String filler = counts.entrySet().stream().filter(entry -> !entry.getKey().isEmpty() && entry.getValue() > 1)
                .max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
        if (filler != null) {
            server.print("[menu] filler: " + filler);
        }
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            String item = items.get(slot);
            if (!item.isEmpty() && !item.equals(filler)) {
                server.print("[menu] " + slot + ": " + item);
            }
        }
    }

    static String describe(ItemStack item) {
        if (item == null) {
            return "";
        }
        StringBuilder text = new StringBuilder(item.getType().name());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return text.toString();
        }
        if (meta.getDisplayName() != null) {
            text.append(" \"").append(meta.getDisplayName()).append('"');
        }
        List<String> lore = meta.getLore();
        if (lore != null) {
            lore.forEach(line -> text.append(" | ").append(line));
        }
        meta.getEnchants().forEach((enchantment, level) -> text.append(" {").append(enchantment.getKey()).append(' ').append(level).append('}'));
        return text.toString();
    }
}
