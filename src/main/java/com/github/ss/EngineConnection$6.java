package com.github.ss;

/**
 * Queues a doLogOperation call for the engine thread.
 */
final class EngineConnection$6 implements Runnable {
    final String category;
    final String action;
    final String target;
    final int level;
    final String message;
    final int index;
    final int total;
    final String tag;
    final String source;
    final String detail;
    final boolean sampled;
    final EngineConnection connection;

    EngineConnection$6(EngineConnection connection, String category, String action, String target,
            int level, String message,
            int index, int total, String tag, String source, String detail,
            boolean sampled) {
        this.connection = connection;
        this.category = category;
        this.action = action;
        this.target = target;
        this.level = level;
        this.message = message;
        this.index = index;
        this.total = total;
        this.tag = tag;
        this.source = source;
        this.detail = detail;
        this.sampled = sampled;
    }

    @Override
    public void run() {
        // Arguments go in by position. The field names differ from the native parameter names, so
        // only this order matters.
        connection.doLogOperation(category, action, target, level, message, index, total,
                tag, source, detail, sampled);
    }
}
