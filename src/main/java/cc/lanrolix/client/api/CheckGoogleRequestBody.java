/*
 * Carries a request's JSON text to ApiClient.ParamsBody through its one constructor, adding
 * nothing of its own.
 */
package cc.lanrolix.client.api;

/** The JSON parameters of checkGoogleCode. */
public class CheckGoogleRequestBody extends ApiClient.ParamsBody {
    public CheckGoogleRequestBody(String json) {
        super(json);
    }
}
