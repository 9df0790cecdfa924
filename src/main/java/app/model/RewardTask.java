/*
 * Mutable data holder with no behaviour: a target count and a completed flag.
 */
package app.model;

/**
 * 今日任务：目标次数与是否已完成。
 */
public final class RewardTask {
    public int targetCount;
    public boolean completed;
}
