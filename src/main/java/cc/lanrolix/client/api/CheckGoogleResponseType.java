package cc.lanrolix.client.api;

import cc.lanrolix.client.model.BaseResponse;
import cc.lanrolix.client.model.BaseStateInfo;

import com.google.gson.reflect.TypeToken;

/** The answer type of checkGoogleCode: a Google Authenticator state. */
public class CheckGoogleResponseType extends TypeToken<BaseResponse<BaseStateInfo.GoogleCertResponse>> {
}
