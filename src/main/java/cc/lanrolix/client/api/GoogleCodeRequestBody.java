/*
 * Hands the given JSON string to ApiClient.ParamsBody unchanged; the class adds no state or
 * behavior of its own.
 */
package cc.lanrolix.client.api;

/** The JSON parameters of getGoogleCode. */
public class GoogleCodeRequestBody extends ApiClient.ParamsBody {
    public GoogleCodeRequestBody(String json) {
        super(json);
    }
}
