/*
 * One stage of an evolution: the progress amount required to reach it and its rewards. rewardsText
 * joins each reward's display with ", ", e.g. "Sharpness 5, Comando", or returns "Nenhuma" when
 * the stage has no rewards.
 */
package br.com.bravotia.p_pickaxe.evolution;

import java.util.List;
import java.util.stream.Collectors;

public final class EvolutionStage {
    private final int required;
    private final List<EvolutionReward> rewards;

    public EvolutionStage(int required, List<EvolutionReward> rewards) {
        this.required = required;
        this.rewards = List.copyOf(rewards);
    }

    public int required() {
        return required;
    }

    public List<EvolutionReward> rewards() {
        return rewards;
    }

    public String rewardsText() {
        if (rewards.isEmpty()) {
            return "Nenhuma";
        }
        return rewards.stream().map(EvolutionReward::display).collect(Collectors.joining(", "));
    }
}
