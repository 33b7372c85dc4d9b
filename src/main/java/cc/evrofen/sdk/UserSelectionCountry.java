/*
 * Pairs a native engine pointer with a device pointer and answers that device's country code by
 * passing both to a native call. Both pointers are stored unchecked at construction and read on
 * every call.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

/* 国家选择代理 */
@Keep
public final class UserSelectionCountry {
	/* 设备 */
	public final long _device;

	/* 引擎 */
	public final long _android_engine;

	/* 构造函数 */
	public UserSelectionCountry(long androidEngine, long device) {
		_android_engine = androidEngine;
		_device = device;
	}

	/* 获取使用的国籍代码 */
	private final native String getCountryCode(long androidEngine, long device);

	/* 获取使用的国籍代码 */
	public final String getCountryCode() {
		return this.getCountryCode(_android_engine, _device);
	}
}
