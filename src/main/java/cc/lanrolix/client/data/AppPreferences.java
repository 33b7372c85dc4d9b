/*
 * Wraps the default SharedPreferences in typed getters and setters, with one fixed key per
 * setting: one-time flags, server addresses, tokens, timestamps and reminder options. init must
 * run before getInstance returns non-null. Each call to init replaces the shared instance and
 * stores the context's Resources in a static field. Every setter writes through apply, so readers
 * of the same preferences see the new value at once while the disk write finishes in the
 * background. Each getter returns its own default when its key has never been written.
 */
package cc.lanrolix.client.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import cc.lanrolix.client.App;
import cc.lanrolix.client.utils.PrefsUtils;

import java.util.HashSet;

public class AppPreferences {

    private static AppPreferences sInstance = null;

    private static Resources sRes = null;

    public static AppPreferences getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        sRes = context.getResources();
        sInstance = new AppPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    private SharedPreferences mProfile;

	public AppPreferences(SharedPreferences profile) {
		mProfile = profile;
	}

	/**
	 * This one-way flag reads true until setBorn runs once and false after that. No method in this
	 * class writes true back.
	 */
	public void setBorn() {
		mProfile.edit().putBoolean("pref_born_key", false).apply();
	}

	public boolean isBorn() {
		return mProfile.getBoolean("pref_born_key", true);
	}

	/**
	 * This follows the same one-way pattern: isFirstEnter returns true until this call stores
	 * false.
	 */
	public void setFirstEntered() {
		mProfile.edit().putBoolean("pref_first_enter_key", false).apply();
	}

	public boolean isFirstEnter() {
		return mProfile.getBoolean("pref_first_enter_key", true);
	}

	/**
	 * This follows the same pattern: isBrandNewUser stays true until this call is made.
	 */
	public void useBrandNewUser() {
		mProfile.edit().putBoolean("pref_user_brand_new_key", false).apply();
	}

	public boolean isBrandNewUser() {
		return mProfile.getBoolean("pref_user_brand_new_key", true);
	}

	public void setReportReferrer(String referrer) {
		mProfile.edit().putString("pref_report_referrer_key", referrer).apply();
    }

	public String getReportReferrer() {
		return mProfile.getString("pref_report_referrer_key", null);
    }

	public void setSeedUrl(String url) {
		mProfile.edit().putString("seed_url", url).apply();
	}

	public String getSeedUrl() {
		return mProfile.getString("seed_url", null);
    }

	/**
	 * Unlike the one-time flags above, this defaults to false, so a key that was never written
	 * means no seed update is pending.
	 */
	public void setShouldUpdateSeed(boolean bool) {
		mProfile.edit().putBoolean("should_update", bool).apply();
	}

	public boolean isShouldUpdateSeed() {
		return mProfile.getBoolean("should_update", false);
	}

	public void setSDKSignalServer(String server) {
		mProfile.edit().putString("sdk_signal_server", server).apply();
    }

	public String getSDKSignalServer() {
		return mProfile.getString("sdk_signal_server", null);
    }

	public void setSDKReportServer(String server) {
		mProfile.edit().putString("sdk_report_server", server).apply();
	}

    public String getSDKReportServer() {
        return mProfile.getString("sdk_report_server", null);
    }

	public void setApiServer(String server) {
		mProfile.edit().putString("api_server", server).apply();
	}

    public String getApiServer() {
        return mProfile.getString("api_server", null);
    }

	public void setSfoxApiServer(String server) {
		mProfile.edit().putString("sfox_api_server", server).apply();
	}

    public String getSfoxApiServer() {
        return mProfile.getString("sfox_api_server", null);
    }

	public void setAppWebSocketServer(String server) {
		mProfile.edit().putString("app_web_socket_server", server).apply();
    }

	/**
	 * The default is read on each call. When no web socket server is stored, this returns the SDK
	 * signal server, and it returns null when neither is set.
	 */
	public String getAppWebSocketServer() {
		return mProfile.getString("app_web_socket_server", getSDKSignalServer());
    }

	public void setResourceServer(String server) {
		mProfile.edit().putString("resource_server", server).apply();
    }

	public String getResourceServer() {
		return mProfile.getString("resource_server", null);
    }

	/**
	 * This stores the current wall-clock time in milliseconds since the epoch. getLastPullTime
	 * returns 0 until this has run once.
	 */
	public void setLastPullTime() {
		mProfile.edit().putLong("last_pull_time", System.currentTimeMillis()).apply();
	}

	public long getLastPullTime() {
		return mProfile.getLong("last_pull_time", 0L);
	}

	public void setServerExpire(long time) {
		mProfile.edit().putLong("server_expire", time).apply();
	}

	/**
	 * The default is -1, so a key that was never written can be told apart from a stored 0.
	 */
	public long getServerExpire() {
		return mProfile.getLong("server_expire", -1L);
    }

	public void setLocalToken(String token) {
		mProfile.edit().putString("local_token", token).apply();
    }

	public String getLocalToken() {
		return mProfile.getString("local_token", null);
    }

	public void setRoute(String route) {
		mProfile.edit().putString("route", route).apply();
    }

	public String getRoute() {
		return mProfile.getString("route", null);
    }

	public void setVersionId(long versionId) {
		mProfile.edit().putLong("version_id", versionId).apply();
	}

	public long getVersionId() {
		return mProfile.getLong("version_id", 0);
	}

	/**
	 * This removes the key rather than writing 0, but getVersionId gives 0 in both cases.
	 */
	public void clearVersionId() {
		mProfile.edit().remove("version_id").apply();
    }

	public void setShowGuide(boolean first) {
		mProfile.edit().putBoolean("show_guide", first).apply();
	}

	public boolean isShowGuide() {
		return mProfile.getBoolean("show_guide", true);
    }

	public boolean isRecallNoReminder() {
		return mProfile.getBoolean("recall_no_reminder", false);
	}

	public void setRecallNoReminder(boolean remind) {
		mProfile.edit().putBoolean("recall_no_reminder", remind).apply();
    }

	public long getLastSendCodeByEmail() {
		return mProfile.getLong("last_send_code_email", 0L);
	}

	public void setLastSendCodeByEmail(long time) {
		mProfile.edit().putLong("last_send_code_email", time).apply();
    }

	public void setCheckInRemind(boolean remind) {
		mProfile.edit().putBoolean("check_in_remind", remind).apply();
    }

	public boolean isCheckInRemind() {
		return mProfile.getBoolean("check_in_remind", false);
	}

	/**
	 * This is a count of minutes within a day, defaulting to 14 * 60 = 840.
	 */
	public int getCheckInMinuteInDay() {
		return mProfile.getInt("check_in_minute_in_day", 14 * 60);
	}

	public void setCheckInMinuteInDay(int minuteInDay) {
		mProfile.edit().putInt("check_in_minute_in_day", minuteInDay).apply();
	}

	public boolean isShowAppGuide() {
		return mProfile.getBoolean("show_app_guide", true);
	}

	public void setShowAppGuide(boolean flag) {
		mProfile.edit().putBoolean("show_app_guide", flag).apply();
	}

	public void setFirstEnterTime(long time) {
		mProfile.edit().putLong("first_enter_time", time).apply();
	}

	public long getFirstEnterTime() {
		return mProfile.getLong("first_enter_time", 0);
	}

	public void setCheckInTime(long time) {
		mProfile.edit().putLong("check_in_time", time).apply();
	}

	public long getCheckInTime() {
		return mProfile.getLong("check_in_time", 0);
	}

	/**
	 * This resets the check-in time to 0 and the reward congratulations flag to false. It then
	 * writes an empty set under not_proxy_app through PrefsUtils, which it reaches via
	 * App.instance rather than mProfile. Other keys, such as local_token, route and the servers,
	 * keep their values.
	 */
	public void clearAccountInfo() {
		setCheckInTime(0);
		setRewardCongratulationsShowed(false);
		// clear the not-proxy application set
		PrefsUtils.getInstance(App.instance).putStringSet("not_proxy_app", new HashSet<String>(0));
	}

    public boolean getRewardComment() {
        return mProfile.getBoolean("reward_comment", false);
    }

	public void setRewardComment(boolean enable) {
		mProfile.edit().putBoolean("reward_comment", enable).apply();
	}

	public boolean getRewardCongratulationsShowed() {
		return mProfile.getBoolean("reward_congratulations", false);
	}

	public void setRewardCongratulationsShowed(boolean isShowed) {
		mProfile.edit().putBoolean("reward_congratulations", isShowed).apply();
	}

	public void setLogEnv(String logEnv) {
		mProfile.edit().putString("log_env", logEnv).apply();
	}

    public String getLogEnv() {
        return mProfile.getString("log_env", null);
    }

	public String getInstallEnvironment() {
    	return mProfile.getString("install_env", null);
	}

	public void setInstallEnvironment(String environment) {
		mProfile.edit().putString("install_env", environment).apply();
	}

	public String getInstallReferrer() {
    	return mProfile.getString("install_referrer", null);
	}

	public void setInstallReferrer(String referrer) {
		mProfile.edit().putString("install_referrer", referrer).apply();
    }

}
