package cc.lanrolix.client.task;

/**
 * A request for the exchange's socket, run by {@link TaskExecutor}.
 */
public abstract class RequestTask implements Runnable {
    /** The request's text as sent. */
    public String payload;
}
