/*
 * Four task priority levels, declared from LOW up to IMMEDIATELY.
 */
package cc.lanrolix.client.task;

/**
 * <p>任务优先级定义</p>
 */
public enum Priority {
    LOW,
    DEFAULT,
    HIGH,
    IMMEDIATELY
}
