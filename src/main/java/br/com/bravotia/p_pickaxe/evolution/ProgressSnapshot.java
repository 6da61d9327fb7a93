/*
 * Immutable view of one item's evolution state as built by ItemProgressService. It records whether
 * a matching item was found, total progress, level clamped to maxLevel, the next stage threshold,
 * percent toward it (capped at 100), and whether the last level was reached. When complete,
 * nextRequired equals progress and percent is 100.
 */
package br.com.bravotia.p_pickaxe.evolution;

public final class ProgressSnapshot {
    private final boolean found;
    private final int progress;
    private final int level;
    private final int maxLevel;
    private final int nextRequired;
    private final double percent;
    private final boolean complete;

    public ProgressSnapshot(boolean found, int progress, int level, int maxLevel, int nextRequired, double percent, boolean complete) {
        this.found = found;
        this.progress = progress;
        this.level = level;
        this.maxLevel = maxLevel;
        this.nextRequired = nextRequired;
        this.percent = percent;
        this.complete = complete;
    }

    public boolean found() {
        return this.found;
    }

    public int progress() {
        return this.progress;
    }

    public int level() {
        return this.level;
    }

    public int maxLevel() {
        return this.maxLevel;
    }

    public int nextRequired() {
        return this.nextRequired;
    }

    public double percent() {
        return this.percent;
    }

    public boolean complete() {
        return this.complete;
    }
}
