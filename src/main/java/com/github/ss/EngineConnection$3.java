package com.github.ss;

/**
 * Sends a server request on the engine thread. The reply arrives later through
 * scheduleSvrResponse.
 */
final class EngineConnection$3 implements Runnable {
    final EngineConnection connection;
    final int serial;
    final String method;
    final String url;
    final int timeout;
    final boolean secure;

    EngineConnection$3(EngineConnection connection, int serial, String method, String url,
            boolean secure) {
        this.connection = connection;
        this.serial = serial;
        this.method = method;
        this.url = url;
        // 1000 * 10 = 10000, passed as the request timeout.
        this.timeout = 1000 * 10;
        this.secure = secure;
    }

    @Override
    public void run() {
        final int res = connection.doSendSvrRequest(serial, method, url, timeout, secure);
        // A non-zero result means the request was never sent. The same serial still gets an error
        // response, so its callback fires.
        if (res != 0) {
            final EngineConnection.ResponseError error = new EngineConnection.ResponseError(0, 4, "url-format");
            connection.deliverResponse(serial, error, null, null);
        }

    }
}
