/*
 * Immutable description of one evolution line: the item materials it applies to, its stages and
 * the progress types that count toward it. EvolutionManager builds it with the stages already
 * sorted by required amount, so a stage's index doubles as the level reached.
 */
package br.com.bravotia.p_pickaxe.evolution;

import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class EvolutionDefinition {
    private final String id;
    private final String categoryId;
    private final String displayName;
    private final List<Material> materials;
    private final List<EvolutionStage> stages;
    private final Set<ProgressType> progressTypes;
    private final boolean enabled;

    public EvolutionDefinition(String id, String categoryId, String displayName, List<Material> materials,
                               List<EvolutionStage> stages, Set<ProgressType> progressTypes, boolean enabled) {
        this.id = id;
        this.categoryId = categoryId;
        this.displayName = displayName;
        this.materials = List.copyOf(materials);
        this.stages = List.copyOf(stages);
        this.progressTypes = Set.copyOf(progressTypes);
        this.enabled = enabled;
    }

    public String id() {
        return id;
    }

    public String categoryId() {
        return categoryId;
    }

    public String displayName() {
        return displayName;
    }

    public List<Material> materials() {
        return materials;
    }

    public List<EvolutionStage> stages() {
        return stages;
    }

    public Set<ProgressType> progressTypes() {
        return progressTypes;
    }

    public boolean enabled() {
        return enabled;
    }

    public Material iconMaterial() {
        // STONE is returned only when the material list is empty; the manager rejects definitions
        // without materials, so only direct construction reaches this branch.
        return materials.isEmpty() ? Material.STONE : materials.get(0);
    }

    public boolean matches(ItemStack item) {
        // A null item does not match.
        return item != null && materials.contains(item.getType());
    }

    public boolean accepts(ProgressType progressType) {
        return progressTypes.contains(progressType);
    }

    public int maxLevel() {
        // There is one level per stage, so a definition with three stages tops out at level 3.
        return stages.size();
    }

    public String nextRewardsText(int currentStage) {
        // currentStage indexes the next stage to reach: at level 0 this returns the first stage's
        // rewards, and at maxLevel or beyond there is no next stage, so "" is returned.
        if (currentStage < 0 || currentStage >= stages.size()) {
            return "";
        }
        return stages.get(currentStage).rewardsText();
    }
}
