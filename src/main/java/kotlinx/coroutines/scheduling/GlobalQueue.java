/*
 * Adds a conditional poll to the lock-free task queue. The head task is removed and returned only
 * if its mode equals the requested one; otherwise the result is null and the queue is unchanged. A
 * compare-and-set on the packed state word claims the head. A frozen core makes the outer loop
 * move to the next core and retry.
 */
package kotlinx.coroutines.scheduling;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.internal.LockFreeTaskQueue;
import kotlinx.coroutines.internal.LockFreeTaskQueueCore;

public class GlobalQueue extends LockFreeTaskQueue<Task> {
    /**
     * 该函数是基于LockFreeTaskQueue中的{'''removeFirstOrNull()'''}做出的特定实现，据此理解。
     * 仅当队首任务的模式与 mode 相同时才将其移除并返回，否则返回 null。
     */
    public final Task removeFirstWithModeOrNull(TaskMode mode) {
        if (mode == null) {
            Intrinsics.checkNotNullParameter(null, "mode");
            throw null;
        }
        while (true) {
            LockFreeTaskQueueCore cur = (LockFreeTaskQueueCore) this._cur$internal;
            Object removeFirstWithModeOrNull;
            while (true) {
                long state = cur._state$internal;
                // 队列已被冻结，需切换到下一个 core 后重试
                if ((state & LockFreeTaskQueueCore.FROZEN_MASK) != 0L) {
                    removeFirstWithModeOrNull = LockFreeTaskQueueCore.REMOVE_FROZEN;
                    break;
                }
                // Head and tail share one long; masking them with cur.mask turns them into array
                // slots.
                final int head = (int) ((state & LockFreeTaskQueueCore.HEAD_MASK) >> LockFreeTaskQueueCore.HEAD_SHIFT);
                final int tail = (int) ((state & LockFreeTaskQueueCore.TAIL_MASK) >> LockFreeTaskQueueCore.TAIL_SHIFT);
                // Equal masked indices mean the core is empty, and the result is null.
                if ((cur.mask & tail) != (cur.mask & head)) {
                    removeFirstWithModeOrNull = cur.array$internal.get(cur.mask & head);
                    // A null slot is claimed but not yet filled. Several consumers reread the
                    // state, while a single consumer returns null.
                    if (removeFirstWithModeOrNull == null) {
                        // 元素尚未写入：多消费者时重试
                        if (!cur.singleConsumer) {
                            continue;
                        }
                    } else if (!(removeFirstWithModeOrNull instanceof LockFreeTaskQueueCore.Placeholder)) {
                        Task task = (Task) removeFirstWithModeOrNull;
                        if (task.getMode() == mode) {
                            // The new head wraps within MAX_CAPACITY_MASK, so a head equal to the
                            // mask becomes 0.
                            final int n = head + 1 & LockFreeTaskQueueCore.MAX_CAPACITY_MASK;
                            if (!LockFreeTaskQueueCore._state$FU$internal.compareAndSet(cur, state,
                                    LockFreeTaskQueueCore.Companion.updateHead(state, n))) {
                                if (!cur.singleConsumer) {
                                    continue;
                                }
                                // When its compare-and-set fails, a single consumer finishes the
                                // removal through removeSlowPath, repeating on each returned core
                                // until it gets null.
                                LockFreeTaskQueueCore lockFreeTaskQueueCore = cur;
                                do {
                                    lockFreeTaskQueueCore = lockFreeTaskQueueCore.removeSlowPath(head, n);
                                } while (lockFreeTaskQueueCore != null);
                            } else {
                                cur.array$internal.set(cur.mask & head, null);
                            }
                            break;
                        }
                    }
                }
                removeFirstWithModeOrNull = null;
                break;
            }

            if (removeFirstWithModeOrNull != LockFreeTaskQueueCore.REMOVE_FROZEN) {
                return (Task) removeFirstWithModeOrNull;
            }
            // If this compare-and-set fails, another thread has already advanced the core, and the
            // loop rereads _cur.
            LockFreeTaskQueue._cur$FU$internal.compareAndSet(this, cur, cur.next());
        }
    }

    public GlobalQueue() {
        // false is the singleConsumer flag of the base queue, so the multi-consumer retry paths
        // apply.
        super(false);
    }
}
