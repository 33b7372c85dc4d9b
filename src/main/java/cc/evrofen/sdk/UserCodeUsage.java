/*
 * Describes the situation a verification code is requested for: registering, binding or resetting
 * a password. Each of the three subclasses carries the login type and the login key the code
 * applies to, with identical null checks. Instances are the argument type of User's native
 * codeGenerate and codeVerify.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

/* 验证码应用场景 */
@Keep
public abstract class UserCodeUsage {

	/* 注册用户使用 */
	@Keep
	public static final class UserRegister extends UserCodeUsage {
		/* 使用的登录类型 */
		public final User.LoginType loginType;

		/* 使用的登录唯一标识 */
		public final String loginKey;

		public UserRegister(User.LoginType loginType, String loginKey) {
			// Null loginType or loginKey makes the Kotlin check throw. An empty loginKey is
			// accepted.
			if (loginType == null) {
				Intrinsics.checkNotNullParameter(null, "loginType");
				throw null;
			}
			if (loginKey == null) {
				Intrinsics.checkNotNullParameter(null, "loginKey");
				throw null;
			}
			this.loginType = loginType;
			this.loginKey = loginKey;
		}

		/* 使用的登录唯一标识 */
		public final String getLoginKey() {
			return this.loginKey;
		}

		/* 使用的登录类型 */
		public final User.LoginType getLoginType() {
			return this.loginType;
		}
	}

	/* 绑定使用 */
	@Keep
	public static final class UserBind extends UserCodeUsage {
		/* 使用的登录类型 */
		public final User.LoginType loginType;

		/* 使用的登录唯一标识 */
		public final String loginKey;

		public UserBind(User.LoginType loginType, String loginKey) {
			// Same null rules as UserRegister: both arguments are required, and empty strings
			// pass.
			if (loginType == null) {
				Intrinsics.checkNotNullParameter(null, "loginType");
				throw null;
			}
			if (loginKey == null) {
				Intrinsics.checkNotNullParameter(null, "loginKey");
				throw null;
			}
			this.loginType = loginType;
			this.loginKey = loginKey;
		}

		/* 使用的登录唯一标识 */
		public final String getLoginKey() {
			return loginKey;
		}

		/* 使用的登录类型 */
		public final User.LoginType getLoginType() {
			return loginType;
		}
	}

	/* 重置密码使用 */
	@Keep
	public static final class UserResetPassword extends UserCodeUsage {
		/* 使用的登录类型 */
		public final User.LoginType loginType;

		/* 使用的登录唯一标识 */
		public final String loginKey;

		public UserResetPassword(User.LoginType loginType, String loginKey) {
			// Same null rules as the other two subclasses.
			if (loginType == null) {
				Intrinsics.checkNotNullParameter(null, "loginType");
				throw null;
			}
			if (loginKey == null) {
				Intrinsics.checkNotNullParameter(null, "loginKey");
				throw null;
			}
			this.loginType = loginType;
			this.loginKey = loginKey;
		}

		/* 使用的登录唯一标识 */
		public final String getLoginKey() {
			return loginKey;
		}

		/* 使用的登录类型 */
		public final User.LoginType getLoginType() {
			return loginType;
		}
	}
}
