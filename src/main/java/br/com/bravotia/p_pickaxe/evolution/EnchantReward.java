/*
 * Grants one enchantment at a fixed level to the item meta when its stage applies, and never
 * lowers a higher level already on the item. The enchantment may still be unresolved after
 * loading; apply then retries the lookup through EvolutionManager by the configured name and does
 * nothing if it still fails. display builds the stage's reward label, either from a template with
 * {level} and {enchantment} or from a prettified enchantment name.
 */
package br.com.bravotia.p_pickaxe.evolution;

import br.com.bravotia.p_pickaxe.P_Pickaxe;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.ItemMeta;

public final class EnchantReward implements EvolutionReward {
    private final String configuredName;
    private final Enchantment enchantment;
    private final int level;
    private final String displayText;

    public EnchantReward(String configuredName, Enchantment enchantment, int level, String displayText) {
        this.configuredName = configuredName;
        this.enchantment = enchantment;
        this.level = level;
        // Null becomes "" so that display can test isBlank without a null check.
        this.displayText = displayText == null ? "" : displayText.trim();
    }

    public String configuredName() {
        return configuredName;
    }

    public Enchantment enchantment() {
        return enchantment;
    }

    public int level() {
        return level;
    }

    @Override
    public Set<String> apply(P_Pickaxe plugin, EvolutionManager evolutionManager, Player player, ItemMeta meta,
                             boolean newlyReached, Map<String, String> placeholders) {
        Set<String> warnings = new LinkedHashSet<>();
        // This flag, true when absent, is passed to addEnchant as the level-restriction override,
        // which allows levels above the vanilla maximum.
        boolean unsafe = plugin.getConfig().getBoolean("evolucao.permitir-encantamentos-inseguros", true);
        Enchantment resolvedEnchantment = enchantment != null ? enchantment : evolutionManager.resolveEnchantment(configuredName);
        if (resolvedEnchantment == null) {
            return warnings;
        }

        int currentLevel = meta.getEnchantLevel(resolvedEnchantment);
        // A higher level already on the item is kept. The warning, e.g. "minecraft:sharpness 6 >
        // 5", is added only on the first reach, so reapplying stays quiet.
        if (currentLevel > level) {
            if (newlyReached) {
                warnings.add(resolvedEnchantment.getKey() + " " + currentLevel + " > " + level);
            }
            return warnings;
        }

        // An equal level means the reward is already present, so the meta is left untouched.
        if (currentLevel == level) {
            return warnings;
        }

        meta.addEnchant(resolvedEnchantment, level, unsafe);
        return warnings;
    }

    @Override
    public String display() {
        if (!displayText.isBlank()) {
            // Example: the template "{enchantment} {level}" for fire_aspect at level 2 gives "Fire
            // Aspect 2", which is the same text the fallback below produces.
            return displayText
                .replace("{level}", String.valueOf(level))
                .replace("{enchantment}", resolvedDisplayName());
        }
        return resolvedDisplayName() + " " + level;
    }

    private String resolvedDisplayName() {
        // When the enchantment was unresolved at construction, the configured name is shown even
        // if apply later resolves it.
        if (enchantment == null) {
            return prettify(configuredName);
        }
        return prettify(enchantment.getKey().getKey());
    }

    private String prettify(String input) {
        if (input == null || input.isBlank()) {
            return "Encantamento";
        }
        // Any namespace before the colon is dropped and underscores become spaces, then the first
        // letter after each space is uppercased: "minecraft:fire_aspect" becomes "Fire Aspect".
        String value = input.contains(":") ? input.substring(input.indexOf(':') + 1) : input;
        String lower = value.toLowerCase().replace('_', ' ');
        StringBuilder builder = new StringBuilder(lower.length());
        boolean upper = true;
        for (char character : lower.toCharArray()) {
            if (upper && Character.isLetter(character)) {
                builder.append(Character.toUpperCase(character));
                upper = false;
            } else {
                builder.append(character);
            }
            if (character == ' ') {
                upper = true;
            }
        }
        return builder.toString();
    }
}
