/*
 * Passes the per-app routing request's JSON to ApiClient.post unchanged; only its type differs
 * from ParamsBody.
 */
package cc.lanrolix.client.api;

/** The per-app routing list's request: the device and the apps whose state is asked or set. */
public class AppsRequestBody extends ApiClient.ParamsBody {
    public AppsRequestBody(String json) {
        super(json);
    }
}
