/*
 * Wraps a native user handle owned by an Sdk. Each JNI method takes the Sdk's engineHandle
 * followed by this handle. Login, bind and mission calls return a native operation handle: 0 means
 * nothing was started and the wrapper returns null, otherwise the handle is wrapped in an
 * Operation. getUserSelection parses the engine's selection text into a UserSelection subtype.
 * Enum values cross the native boundary as ordinals, so the order of LoginType and
 * UserMission.Type must match the native numbering.
 */
package cc.evrofen.sdk;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/* 导出的用户 */
public final class User {
	/* 所属的Sdk */
	public final Sdk sdk;

	/* 关联的句柄 */
	public final long handle;

	/**
	 * The handle is stored as given, with no check for 0.
	 */
	public User(Sdk sdk, long handle) {
		this.sdk = sdk;
		this.handle = handle;
	}

	// 获取用户Id
	public final native String getId(long engineHandle, long handle);

	// 获取用户token
	public final native String getToken(long engineHandle, long handle);

	// 获取登录类型
	public final native int getLoginType(long engineHandle, long handle);

	// 获取Vip等级
	public final native int getVipLevel(long engineHandle, long handle);

	// 获取登录唯一标识
	public final native String getLoginId(long engineHandle, long handle);

	// 获取预期保持启用标记
	public final native boolean getExpectEnable(long engineHandle, long handle);

	// 设置预期保持启用标记
	public final native void setExpectEnable(long engineHandle, long handle, boolean enable);

	// 获取自定义属性
	public final native String findCustomAttr(long engineHandle, long handle, String name);

	// 获取会话中资产
	public final native UserAsset getAsset(long engineHandle, long handle);

	// 获取正在使用的选择模式
	public final native String getSelection(long engineHandle, long handle);

	// 设置正在使用的选择模式
	public final native void setSelection(long engineHandle, long handle, String mode);

	// 获取可用的选择模式
	public final native UserSelection[] getSelections(long engineHandle, long handle);

	// 根据id查找选择的虚拟设备
	public final native long findSelectionDevice(long engineHandle, long handle, int agentId);

	// 获取通知消息
	public final native UserNotice[] getNotices(long engineHandle, long handle);

	// 标记指定的通知消息为已读
	public final native long readedNotice(long engineHandle, long handle, int noticeId);

	// 获取指定类型的任务记录
	public final native UserMission findMission(long engineHandle, long handle, int type);

	// 提交领取任务
	public final native long completeMission(long engineHandle, long handle, int type);

	// 启动资产信息同步
	public final native void assetsStartSync(long engineHandle, long handle);

	// 查找指定索引的确认对话框
	public final native UserConfirm findConfirm(long engineHandle, long handle, int uid);

	// 移除指定的确认框
	public final native void removeConfirm(long engineHandle, long handle, int uid);

	// 获取当前邀请码
	public final native String getInvitationCode(long engineHandle, long handle);

	// 获取总使用次数限制
	public final native int getInvitationTotalCount(long engineHandle, long handle);

	// 获取当前已经使用次数
	public final native int getInvitationUsedCount(long engineHandle, long handle);

	// 提交邀请码验证
	public final native long commitInvitationCode(long engineHandle, long handle, String code);

	/* 内部的登录类型 */
	public enum LoginType {
		Unknown, Guest, Mail, External;
	}

	/* 登录状态 */
	public enum LoginState {
		Init, Processing, NotValidate, Validating, Success, Fail;
	}

	/* 用户类型 */
	public enum UserType {
		Unknown, Normal, White, Black;
	}

	/* 流量购买模式 */
	public enum FlowBuyWay {
		Unknown, Nu, Free;
	}

	/* 获取用户Id */
	public final String getUserId() {
		return getId(sdk.engineHandle, handle);
	}

	/* 获取登录唯一标识 */
	public final String getLoginIdText() {
		return getLoginId(sdk.engineHandle, handle);
	}

	/* 开启邮箱登录 */
	public final Operation startMailLogin(String mail, String passwd) {
		if (mail == null) {
			Intrinsics.checkNotNullParameter(null, "mail");
			throw null;
		}	else {
			if (passwd == null) {
				Intrinsics.checkNotNullParameter(null, "passwd");
				throw null;
			}

			// A returned handle of 0 means the engine started no login, and the method gives null
			// instead of an Operation.
			long handle = loginMail(sdk.engineHandle, this.handle, mail, passwd);
			return handle != 0L ? new Operation(sdk.engineHandle, handle, true) : null;
		}
	}

	/* 开启外部登录，使用外部回调接口 */
	public final Operation startExternalLogin(String source, boolean app, Activity currentActivity) {
		if (source == null) {
			Intrinsics.checkNotNullParameter(null, "source");
			throw null;
		}

		// The activity is not null-checked here. It travels to the native login inside the
		// ExternalLoginCtx.
		ExternalLoginCtx ctx = new ExternalLoginCtx(currentActivity);
		long handle = loginExternal(sdk.engineHandle, this.handle, source, app, ctx);
		Operation operation = null;
		if (handle != 0L) {
			operation = new Operation(sdk.engineHandle, handle, true);
			// Unlike startMailLogin, the external flow's Operation is given withTimeout(0) before
			// it is returned.
			operation.withTimeout(0);
		}
		return operation;
	}

	/* 判断用户是否已经登录 */
	public final boolean isLogin() {
		return getIsLogin(sdk.engineHandle, handle);
	}

	/* 获取登录类型 */
	public final LoginType getLoginTypeValue() {
		// The native int is used as an index into values(), so 2 gives Mail, and any value outside
		// 0..3 throws ArrayIndexOutOfBoundsException.
		return LoginType.values()[getLoginType(sdk.engineHandle, handle)];
	}

	/* 获取预期保持启用标记 */
	public final boolean isExpectEnable() {
		return this.getExpectEnable(sdk.engineHandle, this.handle);
	}

	/* 获取会话中资产 */
	public final UserAsset getAsset() {
		return this.getAsset(this.sdk.engineHandle, this.handle);
	}

	/* 获取正在使用的选择模式 */
	public final UserSelection getUserSelection() {
		// Maps engine text to a selection. "AutoMode" gives AutoMode, and "virtual-device:12"
		// gives VirtualDevice(12). A non-numeric id such as "virtual-device:x" gives null, as does
		// null text. Any other text, such as "JP", becomes Country("JP").
		String text = this.getSelection(this.sdk.engineHandle, this.handle);
		UserSelection selection = null;
		/* AutoMode表示自动模式，virtual-device:加数字表示虚拟设备的id，其余为国家代码 */
		if (text != null) {
			if (Intrinsics.areEqual(text, "AutoMode")) {
				selection = new UserSelection.AutoMode();
			} else if (StringsKt.startsWith(text, "virtual-device:", false)) {
				// 15 is the length of the "virtual-device:" prefix, so only the id digits remain.
				String idText = text.substring(15);
				Intrinsics.checkNotNullExpressionValue(idText, "(this as java.lang.String).substring(startIndex)");
				Integer id = StringsKt.toIntOrNull(idText);
				// When toIntOrNull gives null, no selection is built and the method returns null.
				if (id != null) {
					selection = new UserSelection.VirtualDevice(id);
				}
			} else {
				selection = new UserSelection.Country(text);
			}
		}
		return selection;
	}

	/* 根据id查找选择的虚拟设备 */
	public final UserSelectionDevice getSelectionDevice(int id) {
		long device = this.findSelectionDevice(this.sdk.engineHandle, this.handle, id);
		// A native result of 0 means no device with that id, which gives null.
		return device == 0L ? null : new UserSelectionDevice(this.sdk.engineHandle, device);
	}

	/* 获取指定类型的任务记录 */
	public final UserMission getMission(UserMission.Type type) {
		if (type == null) {
			Intrinsics.checkNotNullParameter(null, "type");
			throw null;
		} else {
			// The enum ordinal is sent to native code, so UserMission.Type's order must match the
			// engine's mission numbering.
			return this.findMission(this.sdk.engineHandle, this.handle, type.ordinal());
		}
	}

	/* 提交领取任务 */
	public final Operation claimMission(UserMission.Type type) {
		// There is no null check on type, so a null type throws NullPointerException at ordinal().
		long handle = completeMission(sdk.engineHandle, this.handle, type.ordinal());
		return handle == 0L?null:new Operation(sdk.engineHandle, handle, true);
	}

	// 原生的方法
	public final native void logout(long engineHandle, long handle);
	public final native long loginDevice(long engineHandle, long handle);
	public final native long loginMail(long engineHandle, long handle, String mail, String passwd);
	public final native long loginExternal(long engineHandle, long handle, String source, boolean app, ExternalLoginCtx ctx);
	public final native boolean getIsLogin(long engineHandle, long handle);

	/**
	 * These raw entry points return the native handle as a long, and the caller decides how to
	 * treat 0.
	 */
	public final native long regist(long engineHandle, long handle, int registType, String mail, String passwd, String valcode);
	public final native long bindMail(long engineHandle, long handle, String mail, String passwd, String valcode);
	public final native long bindExternal(long engineHandle, long handle, String source, boolean app, ExternalLoginCtx ctx);

	public final native long resetPassword(long engineHandle, long handle, int codeUsageType, String loginKey, String newPassword, String valCode);
	public final native long codeGenerate(long engineHandle, long handle, UserCodeUsage usage);
	public final native long codeVerify(long engineHandle, long handle, String loginKey, UserCodeUsage usage);

	/* 开启外部账号绑定，使用外部回调接口 */
	public final Operation startExternalBind(String source, boolean app, Activity currentActivity) {
		if (source == null) {
			Intrinsics.checkNotNullParameter(null, "source");
			throw null;
		}	else {
			ExternalLoginCtx ctx = new ExternalLoginCtx(currentActivity);
			// Follows the same pattern as startExternalLogin, but calls bindExternal instead of
			// the external login.
			long handle = this.bindExternal(this.sdk.engineHandle, this.handle, source, app, ctx);
			Operation operation = null;
			if (handle != 0L) {
				operation = new Operation(sdk.engineHandle, handle, true);
				operation.withTimeout(0);
			}
			return operation;
		}
	}
}
