/*
 * Tracks an item's evolution in its persistent data container under three plugin-namespaced keys:
 * definition id, progress and level. addProgress is the write path. It resolves the definition,
 * binds or resets the stored state, adds the amount, applies rewards for each newly crossed stage
 * and reapplies all unlocked stages, then writes the keys back and notifies the player. The read
 * paths build ProgressSnapshot values from the same keys for single items, for the player's
 * storage, armor and off hand, or to copy the best progress onto a result item. The stored level
 * key is never read here: level is always recomputed from progress and the stage thresholds.
 */
package br.com.bravotia.p_pickaxe.evolution;

import br.com.bravotia.p_pickaxe.P_Pickaxe;
import br.com.bravotia.p_pickaxe.config.LanguageManager;
import br.com.bravotia.p_pickaxe.menu.MenuTrackedItemEntry;
import br.com.bravotia.p_pickaxe.util.ColorUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class ItemProgressService {
	private final P_Pickaxe plugin;
	private final EvolutionManager evolutionManager;
	private final LanguageManager languageManager;
	private final NamespacedKey evolutionIdKey;
	private final NamespacedKey progressKey;
	private final NamespacedKey levelKey;
	/**
	 * One decimal digit, e.g. 66.666 formats as "66.7"; every percent placeholder goes through
	 * percent() and this format.
	 */
	private final DecimalFormat percentFormat = new DecimalFormat("0.0");

	public ItemProgressService(P_Pickaxe plugin, EvolutionManager evolutionManager,
			LanguageManager languageManager) {
		this.plugin = plugin;
		this.evolutionManager = evolutionManager;
		this.languageManager = languageManager;
		this.evolutionIdKey = new NamespacedKey(plugin, "evolution_id");
		this.progressKey = new NamespacedKey(plugin, "progress");
		this.levelKey = new NamespacedKey(plugin, "level");
	}

	public void addProgress(Player player, ItemStack item, ProgressType progressType, int amount) {
		// Creative, spectator, dead or invalid players and non-positive amounts are ignored, so
		// this path never lowers progress.
		if ((player == null) || !this.canTrack(player) || (amount <= 0)) {
			return;
		}

		Optional<EvolutionDefinition> optionalDefinition = this.resolveDefinition(item);
		if (optionalDefinition.isEmpty()) {
			return;
		}

		EvolutionDefinition definition = optionalDefinition.get();
		// An item is left untouched if it has no definition, its definition does not accept this
		// type, the definition has no stages, or the item has no meta.
		if (!definition.accepts(progressType) || definition.stages().isEmpty()) {
			return;
		}

		ItemMeta meta = item.getItemMeta();
		if (meta == null) {
			return;
		}

		PersistentDataContainer container = meta.getPersistentDataContainer();
		boolean initializedState = container.has(this.evolutionIdKey, PersistentDataType.STRING);
		// An item with no stored id only starts tracking when this config flag is on (default
		// true); items that are already bound keep progressing either way.
		if (!initializedState
				&& !this.plugin.getConfig().getBoolean("evolucao.inicializar-item-automaticamente", true)) {
			return;
		}

		// After this call the container holds this definition's id and clamped progress, or zeros
		// if it was bound to another id, so the read below is consistent.
		this.sanitizeAndBindState(container, definition);

		int previousProgress =
				this.clampProgress(container.getOrDefault(this.progressKey, PersistentDataType.INTEGER, 0));
		// Example with thresholds 100 and 500: stored 90 plus amount 20 gives previousLevel 0,
		// progress 110 and level 1, so the loop below runs only stageIndex 0.
		int previousLevel = this.unlockedLevelForProgress(definition, previousProgress);
		int progress = this.clampProgress(previousProgress + amount);
		int level = this.unlockedLevelForProgress(definition, progress);

		Map<String, String> rewardPlaceholders = this.basePlaceholders(definition, progress, level);
		rewardPlaceholders.put("player", player.getName());
		rewardPlaceholders.put("player_name", player.getName());
		rewardPlaceholders.put("uuid", player.getUniqueId().toString());

		boolean evolved = false;
		String lastRewards = "";
		Set<String> preservedHigherEnchantments = new LinkedHashSet<>();

		// Newly crossed stages are applied in order with newlyReached true, and stage_level is
		// 1-based. Warnings go into an insertion-ordered set, so a repeat is reported once.
		// lastRewards ends as the text of the highest stage crossed.
		for (int stageIndex = previousLevel; stageIndex < level; stageIndex++) {
			EvolutionStage stage = definition.stages().get(stageIndex);
			rewardPlaceholders.put("stage_level", String.valueOf(stageIndex + 1));
			preservedHigherEnchantments
					.addAll(this.applyRewards(player, meta, stage, true, rewardPlaceholders));
			evolved = true;
			lastRewards = stage.rewardsText();
		}

		// Every unlocked stage, including those just applied, is applied again with newlyReached
		// false on every gain, not only on level-up. What a reward does with that flag is decided
		// by EvolutionReward.apply.
		if (level > 0) {
			this.applyRewardsUpToLevel(player, meta, definition, level, rewardPlaceholders);
		}

		container.set(this.evolutionIdKey, PersistentDataType.STRING, definition.id());
		container.set(this.progressKey, PersistentDataType.INTEGER, progress);
		container.set(this.levelKey, PersistentDataType.INTEGER, level);
		// getItemMeta returns a copy, so the writes above only reach the item through this
		// setItemMeta.
		item.setItemMeta(meta);

		if (evolved) {
			Map<String, String> placeholders = this.basePlaceholders(definition, progress, level);
			placeholders.put("rewards", lastRewards);
			// When one call crosses several stages, the message shows only the last stage's
			// rewards text.
			this.languageManager.send(player, "messages.evoluiu", placeholders);
			if (!preservedHigherEnchantments.isEmpty()) {
				Map<String, String> warning = new HashMap<>();
				warning.put("details", String.join(", ", preservedHigherEnchantments));
				this.languageManager.send(player, "messages.encantamento-maior-mantido", warning);
			}
		}
		this.showActionBarIfNeeded(player, definition, progress, level, evolved);
	}

	public void addBlockProgress(Player player, ItemStack item, int amount) {
		this.addProgress(player, item, ProgressType.BREAK_BLOCKS, amount);
	}

	private Set<String> applyRewards(Player player, ItemMeta meta, EvolutionStage stage,
			boolean newlyReached, Map<String, String> placeholders) {
		Set<String> warnings = new LinkedHashSet<>();
		for (EvolutionReward reward : stage.rewards()) {
			warnings.addAll(reward.apply(this.plugin, this.evolutionManager, player, meta,
					newlyReached, placeholders));
		}
		return warnings;
	}

	private void sanitizeAndBindState(PersistentDataContainer container,
			EvolutionDefinition definition) {
		String storedId = container.get(this.evolutionIdKey, PersistentDataType.STRING);
		// A null id means the item was never bound. The match ignores case, and on a match the id
		// is rewritten in the definition's own casing.
		if (storedId == null || !storedId.equalsIgnoreCase(definition.id())) {
			this.resetState(container, definition);
			return;
		}

		int progress =
				this.clampProgress(container.getOrDefault(this.progressKey, PersistentDataType.INTEGER, 0));
		int level = this.unlockedLevelForProgress(definition, progress);
		container.set(this.evolutionIdKey, PersistentDataType.STRING, definition.id());
		container.set(this.progressKey, PersistentDataType.INTEGER, progress);
		container.set(this.levelKey, PersistentDataType.INTEGER, level);
	}

	private void resetState(PersistentDataContainer container, EvolutionDefinition definition) {
		container.set(this.evolutionIdKey, PersistentDataType.STRING, definition.id());
		container.set(this.progressKey, PersistentDataType.INTEGER, 0);
		container.set(this.levelKey, PersistentDataType.INTEGER, 0);
	}

	private void showActionBarIfNeeded(Player player, EvolutionDefinition definition, int progress,
			int level, boolean evolved) {
		if (!this.plugin.getConfig().getBoolean("evolucao.mostrar-actionbar", true)) {
			return;
		}

		// A configured 0 or negative interval becomes 1, which shows the bar on every call.
		int interval = Math.max(1, this.plugin.getConfig().getInt("evolucao.actionbar-a-cada-blocos", 1));
		// Shown on evolution or when progress is a multiple of the interval. With interval 10, 30
		// shows and 31 does not, and a gain from 29 to 31 skips the display.
		if (!evolved && (progress % interval) != 0) {
			return;
		}

		Map<String, String> placeholders = this.basePlaceholders(definition, progress, level);
		if (level >= definition.maxLevel()) {
			player.sendActionBar(
					ColorUtil.component(this.languageManager.format("messages.actionbar-completo", placeholders)));
		} else {
			player.sendActionBar(ColorUtil
					.component(this.languageManager.format("messages.actionbar-progresso", placeholders)));
		}
	}

	/**
	 * The id stored on the item wins while that definition still exists and matches the item.
	 * Otherwise the lookup falls back to the material, and addProgress then resets state bound to
	 * the old id. Null or air gives empty.
	 */
	public Optional<EvolutionDefinition> resolveDefinition(ItemStack item) {
		if ((item == null) || (item.getType() == Material.AIR)) {
			return Optional.empty();
		}

		ItemMeta meta = item.getItemMeta();
		if (meta != null) {
			String storedId = meta.getPersistentDataContainer().get(this.evolutionIdKey, PersistentDataType.STRING);
			if (storedId != null) {
				Optional<EvolutionDefinition> storedDefinition = this.evolutionManager.findById(storedId);
				if (storedDefinition.isPresent() && storedDefinition.get().matches(item)) {
					return storedDefinition;
				}
			}
		}

		return this.evolutionManager.findByMaterial(item.getType());
	}

	public ProgressSnapshot snapshotForItem(ItemStack item) {
		Optional<EvolutionDefinition> optionalDefinition = this.resolveDefinition(item);
		if (optionalDefinition.isEmpty()) {
			// Unlike emptySnapshot, this reports maxLevel 0 and nextRequired 0 because there is no
			// definition to read them from.
			return new ProgressSnapshot(false, 0, 0, 0, 0, 0.0D, false);
		}
		return this.snapshotForItem(item, optionalDefinition.get());
	}

	public ProgressSnapshot snapshotForItem(ItemStack item, EvolutionDefinition definition) {
		// An item that does not match, has no meta, or is bound to another id gives a not-found
		// snapshot. A matching item with no stored id counts as found at progress 0.
		if ((item == null) || !definition.matches(item)) {
			return this.emptySnapshot(definition);
		}

		ItemMeta meta = item.getItemMeta();
		if (meta == null) {
			return this.emptySnapshot(definition);
		}

		PersistentDataContainer container = meta.getPersistentDataContainer();
		String storedId = container.get(this.evolutionIdKey, PersistentDataType.STRING);
		if (storedId != null && !storedId.equalsIgnoreCase(definition.id())) {
			return this.emptySnapshot(definition);
		}

		int progress =
				this.clampProgress(container.getOrDefault(this.progressKey, PersistentDataType.INTEGER, 0));
		int level = this.unlockedLevelForProgress(definition, progress);
		return this.createSnapshot(true, definition, progress, level);
	}

	public ProgressSnapshot bestSnapshotInInventory(Player player, EvolutionDefinition definition) {
		ProgressSnapshot best = this.emptySnapshot(definition);

		for (MenuTrackedItemEntry entry : this.trackedMatchingItems(player, definition)) {
			ProgressSnapshot snapshot = entry.snapshot();
			// Level never drops as progress grows, so this keeps the highest progress. On a tie
			// the earlier entry stays: storage, then armor, then off hand.
			if (!best.found() || snapshot.level() > best.level()
					|| snapshot.progress() > best.progress()) {
				best = snapshot;
			}
		}

		return best;
	}

	public int countMatchingItems(Player player, EvolutionDefinition definition) {
		// Counts matching items even when bound to another definition, since entries are filtered
		// only by definition.matches.
		return this.trackedMatchingItems(player, definition).size();
	}

	public List<MenuTrackedItemEntry> trackedMatchingItems(Player player,
			EvolutionDefinition definition) {
		List<MenuTrackedItemEntry> entries = new ArrayList<>();
		int order = 0;

		// Null and air slots come through from trackedInventoryItems and are skipped here. order
		// numbers only the kept entries, from 0, and each entry holds a clone, so changes to it
		// leave the inventory item alone.
		for (TrackedInventoryItem tracked : this.trackedInventoryItems(player)) {
			if (tracked.item() == null || tracked.item().getType() == Material.AIR
					|| !definition.matches(tracked.item())) {
				continue;
			}
			entries.add(new MenuTrackedItemEntry(tracked.item().clone(),
					this.snapshotForItem(tracked.item(), definition), tracked.sourceLabel(), order++));
		}

		return entries;
	}

	private ProgressSnapshot emptySnapshot(EvolutionDefinition definition) {
		// nextRequired is the first stage's threshold, or 0 with no stages.
		int nextRequired = definition.stages().isEmpty() ? 0 : definition.stages().get(0).required();
		return new ProgressSnapshot(false, 0, 0, definition.maxLevel(), nextRequired, 0.0D, false);
	}

	private ProgressSnapshot createSnapshot(boolean found, EvolutionDefinition definition, int progress,
			int level) {
		int maxLevel = definition.maxLevel();
		// The level is clamped to 0..maxLevel. When not complete, the stages lookup needs at least
		// maxLevel stages.
		int clampedLevel = Math.max(0, Math.min(level, maxLevel));
		boolean complete = clampedLevel >= maxLevel;
		int nextRequired =
				complete ? progress : definition.stages().get(clampedLevel).required();
		double percent =
				complete ? 100.0D : Math.min(100.0D, (progress * 100.0D) / Math.max(1, nextRequired));
		return new ProgressSnapshot(found, progress, clampedLevel, maxLevel, nextRequired, percent,
				complete);
	}

	/**
	 * Builds a found snapshot from raw values, so the level is clamped. "required" becomes "-"
	 * once complete.
	 */
	public Map<String, String> basePlaceholders(EvolutionDefinition definition, int progress, int level) {
		ProgressSnapshot snapshot = this.createSnapshot(true, definition, progress, level);
		Map<String, String> placeholders = new HashMap<>();
		placeholders.put("id", definition.id());
		placeholders.put("item", definition.displayName());
		placeholders.put("progress", String.valueOf(snapshot.progress()));
		placeholders.put("required", snapshot.complete() ? "-" : String.valueOf(snapshot.nextRequired()));
		placeholders.put("percent", this.percent(snapshot.percent()));
		placeholders.put("level", String.valueOf(snapshot.level()));
		placeholders.put("max_level", String.valueOf(snapshot.maxLevel()));
		placeholders.put("progress_types", this.progressTypesText(definition));
		return placeholders;
	}

	/**
	 * Same keys as basePlaceholders plus status and next_rewards. Values are taken from the given
	 * snapshot as-is and its found flag is not checked.
	 */
	public Map<String, String> placeholders(EvolutionDefinition definition, ProgressSnapshot snapshot,
			String status, String nextRewards) {
		Map<String, String> placeholders = new HashMap<>();
		placeholders.put("id", definition.id());
		placeholders.put("item", definition.displayName());
		placeholders.put("progress", String.valueOf(snapshot.progress()));
		placeholders.put("required", snapshot.complete() ? "-" : String.valueOf(snapshot.nextRequired()));
		placeholders.put("percent", this.percent(snapshot.percent()));
		placeholders.put("level", String.valueOf(snapshot.level()));
		placeholders.put("max_level", String.valueOf(snapshot.maxLevel()));
		placeholders.put("progress_types", this.progressTypesText(definition));
		placeholders.put("status", status);
		placeholders.put("next_rewards", nextRewards);
		return placeholders;
	}

	public String progressTypesText(EvolutionDefinition definition) {
		// Sorting by enum order keeps the text stable whatever order the set iterates in.
		return definition
				.progressTypes()
				.stream()
				.sorted(Comparator.comparing(Enum::ordinal))
				.map(ProgressType::displayName)
				.collect(Collectors.joining(", "));
	}

	public String percent(double value) {
		return this.percentFormat.format(value);
	}

	/**
	 * Copies the highest progress among the candidates onto result, under the definition resolved
	 * for result. Candidates that don't match it or are bound to another id are skipped, and
	 * result is unchanged if none qualify.
	 */
	public void inheritBestProgress(ItemStack result, ItemStack... candidates) {
		if ((result == null) || (result.getType() == Material.AIR)) {
			return;
		}

		Optional<EvolutionDefinition> optionalDefinition = this.resolveDefinition(result);
		if (optionalDefinition.isEmpty()) {
			return;
		}

		EvolutionDefinition definition = optionalDefinition.get();
		ProgressSnapshot bestSnapshot = this.emptySnapshot(definition);
		boolean found = false;

		for (ItemStack candidate : candidates) {
			if ((candidate == null) || (candidate.getType() == Material.AIR)
					|| !definition.matches(candidate)) {
				continue;
			}

			ProgressSnapshot snapshot = this.snapshotForItem(candidate, definition);
			if (!snapshot.found()) {
				continue;
			}

			// The local found flag, not bestSnapshot.found(), lets the first qualifying candidate
			// replace the empty start. A matching but unbound candidate qualifies at progress 0.
			if (!found
					|| (snapshot.level() > bestSnapshot.level())
					|| (snapshot.progress() > bestSnapshot.progress())) {
				bestSnapshot = snapshot;
				found = true;
			}
		}

		if (!found) {
			return;
		}

		ItemMeta meta = result.getItemMeta();
		if (meta == null) {
			return;
		}

		PersistentDataContainer container = meta.getPersistentDataContainer();
		container.set(this.evolutionIdKey, PersistentDataType.STRING, definition.id());
		container.set(this.progressKey, PersistentDataType.INTEGER,
				this.clampProgress(bestSnapshot.progress()));
		container.set(this.levelKey, PersistentDataType.INTEGER,
				this.unlockedLevelForProgress(definition, bestSnapshot.progress()));
		result.setItemMeta(meta);
	}

	private void applyRewardsUpToLevel(Player player, ItemMeta meta, EvolutionDefinition definition,
			int level, Map<String, String> placeholders) {
		// Warnings from this pass are discarded; only newly reached stages report them.
		int safeLevel = Math.max(0, Math.min(level, definition.maxLevel()));
		for (int stageIndex = 0; stageIndex < safeLevel; stageIndex++) {
			placeholders.put("stage_level", String.valueOf(stageIndex + 1));
			this.applyRewards(player, meta, definition.stages().get(stageIndex), false, placeholders);
		}
	}

	private int unlockedLevelForProgress(EvolutionDefinition definition, int progress) {
		int unlockedLevel = 0;
		// Counts stages in list order and stops at the first unmet threshold, so a high early
		// threshold blocks later stages. With thresholds 100, 500 and 1000, progress 600 gives 2.
		// The result is capped at maxLevel.
		for (EvolutionStage stage : definition.stages()) {
			if (progress < stage.required()) {
				break;
			}
			unlockedLevel++;
		}
		return Math.min(unlockedLevel, definition.maxLevel());
	}

	private int clampProgress(int progress) {
		// Keeps stored progress within 0..MAX_PROGRESS.
		return Math.max(0, Math.min(progress, MAX_PROGRESS));
	}

	private boolean canTrack(Player player) {
		GameMode gameMode = player.getGameMode();
		// Only players in survival or adventure who are valid and alive earn progress.
		return (gameMode != GameMode.CREATIVE) && (gameMode != GameMode.SPECTATOR) && player.isValid()
				&& !player.isDead();
	}

	private List<TrackedInventoryItem> trackedInventoryItems(Player player) {
		List<TrackedInventoryItem> items = new ArrayList<>();

		// Null slots are kept as entries. Storage slots are labelled from 1.
		ItemStack[] storage = player.getInventory().getStorageContents();
		for (int i = 0; i < storage.length; i++) {
			items.add(new TrackedInventoryItem(storage[i], "Inventario " + (i + 1)));
		}

		ItemStack[] armor = player.getInventory().getArmorContents();
		// Labels follow the armor contents order boots, leggings, chestplate, helmet. Any extra
		// slot gets the generic label.
		String[] armorLabels = { "Botas", "Calcas", "Peitoral", "Capacete" };
		for (int i = 0; i < armor.length; i++) {
			String label = i < armorLabels.length ? armorLabels[i] : "Armadura";
			items.add(new TrackedInventoryItem(armor[i], label));
		}
		items.add(new TrackedInventoryItem(player.getInventory().getItemInOffHand(), "Mao secundaria"));

		return items;
	}

	private static final int MAX_PROGRESS = 50_000_000;

	/**
	 * Pairs a slot's item, possibly null, with the label shown in the menu entry.
	 */
	private record TrackedInventoryItem(ItemStack item, String sourceLabel) {
	}

}
