/*
 * Java view of a native virtual device. Each public getter passes the stored engine and device
 * pointers to the private native method of the same name, so every value is read fresh from native
 * code. getPingState combines two native reads, the state index and the latency, into one
 * PingState. toString builds a summary from several of these calls.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import java.util.List;

/* 虚拟设备 */
@Keep
public final class UserSelectionDevice {
	/* 设备 */
	public final long _device;

	/* 引擎 */
	public final long _android_engine;

	/* 构造函数 */
	public UserSelectionDevice(long androidEngine, long device) {
		_android_engine = androidEngine;
		_device = device;
	}

	/* 获取设备的Id */
	private final native int getId(long androidEngine, long device);

	/* 获取设备的名字 */
	private final native String getName(long androidEngine, long device);

	/* 获取使用的国籍代码 */
	private final native String getCountryCode(long androidEngine, long device);

	/* 携带信息 */
	private final native String getCarryInfo(long androidEngine, long device);

	/* 优先级 */
	private final native int getPriority(long androidEngine, long device);

	/* 获取ping测试状态 */
	private final native int getPingState(long androidEngine, long device);

	/* 获取ping延迟数值 */
	private final native int getPingValue(long androidEngine, long device);

	/* 获取前置条件列表 */
	private final native List<UserCondition> getConditions(long androidEngine, long device);

	/* 启动ping测试 */
	private final native void startPing(long androidEngine, long device, boolean on);

	/* 获取设备的Id */
	public final int getId() {
		return this.getId(_android_engine, _device);
	}

	/* 获取设备的名字 */
	public final String getName() {
		return this.getName(_android_engine, _device);
	}

	/* 获取使用的国籍代码 */
	public final String getCountryCode() {
		return this.getCountryCode(_android_engine, _device);
	}

	/* 携带信息 */
	public final String getCarryInfo() {
		return this.getCarryInfo(_android_engine, _device);
	}

	/* 优先级 */
	public final int getPriority() {
		return this.getPriority(_android_engine, _device);
	}

	/* 获取ping测试状态 */
	public final PingState getPingState() {
		int state = this.getPingState(_android_engine, _device);
		// The native state int indexes PingState.State.values(), so the engine's numbering must
		// follow that enum's order, and an out-of-range value throws.
		return new PingState(PingState.State.values()[state], getPingValue(_android_engine, _device));
	}

	/* 获取前置条件列表 */
	public final List<UserCondition> getConditions() {
		return getConditions(_android_engine, _device);
	}

	/* 启动ping测试 */
	public final void startPing(boolean on) {
		this.startPing(_android_engine, _device, on);
	}

	@Override
	public String toString() {
		// Produces "name@code: pingState[...]", then appends "carryInfo=..." directly after the
		// bracket when non-null, and finally ", conditions" with the list's own toString.
		String text = "" + this.getName() + '@' + this.getCountryCode() + ": pingState[" + this.getPingState() + ']';
		// getCarryInfo is called twice, once for the check and once for the text, so two native
		// reads are made.
		if (this.getCarryInfo() != null) {
			text = "" + text + "carryInfo=" + this.getCarryInfo();
		}
		text = "" + text + ", conditions" + this.getConditions();
		return text;
	}
}
