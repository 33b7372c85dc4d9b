package cc.lanrolix.client.task;

import cc.lanrolix.client.socket.EventBus;

/**
 * Sends its JSON request over the exchange's socket (EventBus); a request made while the socket is
 * not open goes out when it opens.
 */
public class JsonRequestTask extends RequestTask {
    @Override
    public void run() {
        EventBus.getInstance().send(payload);
    }
}
