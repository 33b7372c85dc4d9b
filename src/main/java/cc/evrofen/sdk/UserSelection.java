/*
 * Models the user's selection mode as one of three subclasses, automatic, a fixed country or a
 * virtual device by id, each tagged with a Type. toString yields the same text form that
 * User.getUserSelection parses, so a selection round-trips through that text. getCountryCode and
 * getPingValue resolve device-backed values by looking the id up through Sdk.instance's user on
 * every call. Equality is per subclass: all AutoMode instances are equal, Country compares its
 * string, and VirtualDevice compares its id.
 */
package cc.evrofen.sdk;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

/* 用户的选择 */
@Keep
public abstract class UserSelection {
	public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

	/* 选择类型 */
	public final Type type;

	/* 获取使用的国籍代码 */
	public final String getCountryCode() {
		// AutoMode returns the literal "AutoMode" rather than a country. VirtualDevice returns
		// null when no device with its id is found. Any subclass outside these three throws
		// NoWhenBranchMatchedException.
		String code;
		if (this instanceof AutoMode) {
			code = "AutoMode";
		} else if (this instanceof Country) {
			code = ((Country)this).getCountry();
		} else {
			if (!(this instanceof VirtualDevice)) {
				throw new NoWhenBranchMatchedException();
			}

			UserSelectionDevice device = Sdk.instance.getUserInstance().getSelectionDevice(((VirtualDevice)this).getId());
			code = device != null?device.getCountryCode():null;
		}

		return code;
	}

	/* 获取延迟的值 */
	public final Integer getPingValue() {
		// AutoMode and Country always report 0. VirtualDevice reports the device's ping value, or
		// null when no device is found.
		Integer value = 0;
		if (!(this instanceof AutoMode) && !(this instanceof Country)) {
			if (!(this instanceof VirtualDevice)) {
				throw new NoWhenBranchMatchedException();
			}

			UserSelectionDevice device = ((VirtualDevice)this).getDevice();
			PingState pingState;
			if (device != null) {
				pingState = device.getPingState();
				if (pingState != null) {
					value = pingState.value;
				} else {
					value = null;
				}
			} else {
				value = null;
			}
		}

		return value;
	}

	/* 构造函数 */
	public UserSelection(Type type) {
		this.type = type;
	}

	/**
	 * The marker argument is unused, and this constructor only delegates to the one-argument form.
	 */
	public UserSelection(Type type, DefaultConstructorMarker marker) {
		this(type);
	}

	/* 获取类型 */
	public final Type getType() {
		return this.type;
	}

	@Override
	public String toString() {
		String text;
		if (this instanceof AutoMode) {
			text = "AutoMode";
		} else if (this instanceof Country) {
			text = ((Country)this).getCountry();
		} else {
			if (!(this instanceof VirtualDevice)) {
				throw new NoWhenBranchMatchedException();
			}

			// For example, VirtualDevice(7) gives "virtual-device:7", which User.getUserSelection
			// parses back to id 7.
			text = "virtual-device:" + ((VirtualDevice)this).getId();
		}

		return text;
	}

	/* 选择类型 */
	@Keep
	public static enum Type {
		AutoMode,
		Country,
		VirtualDevice;
	}

	/* 自动模式 */
	@Keep
	public static final class AutoMode extends UserSelection {
		public AutoMode() {
			super(Type.AutoMode, (DefaultConstructorMarker) null);
		}

		public boolean equals(Object obj) {
			return obj instanceof AutoMode;
		}

		public int hashCode() {
			// Every AutoMode equals every other, so a constant hash keeps hashCode consistent with
			// equals.
			return Type.AutoMode.ordinal();
		}
	}

	/* 固定国家 */
	@Keep
	public static final class Country extends UserSelection {
		/* 国籍 */
		public final String country;

		public Country(String country) {
			super(Type.Country, (DefaultConstructorMarker) null);
			if (country == null) {
				Intrinsics.checkNotNullParameter(null, "country");
				throw null;
			}
			this.country = country;
		}

		public boolean equals(Object obj) {
			return obj instanceof Country ? Intrinsics.areEqual(this.country, ((Country)obj).country) : false;
		}

		public int hashCode() {
			return java.util.Objects.hashCode(country);
		}

		/* 获取国籍 */
		public final String getCountry() {
			return country;
		}
	}

	/* 虚拟设备 */
	@Keep
	public static final class VirtualDevice extends UserSelection {
		/* 设备的序列 */
		public final int id;

		/* 获取与UserSelection关联的设备对象 */
		public final UserSelectionDevice getDevice() {
			// This is not cached. Each call asks the engine again and may return null if the id is
			// no longer known.
			return Sdk.instance.getUserInstance().getSelectionDevice(this.id);
		}

		public VirtualDevice(int id) {
			super(Type.VirtualDevice, (DefaultConstructorMarker) null);
			this.id = id;
		}

		public boolean equals(Object obj) {
			return obj instanceof VirtualDevice && ((VirtualDevice)obj).id == id;
		}

		public int hashCode() {
			// The id is used directly as the hash, matching equals, which compares only the id.
			return id;
		}

		/* 获取设备的序列 */
		public final int getId() {
			return this.id;
		}
	}

	public static final class Companion {
		public Companion(DefaultConstructorMarker marker) {

		}
	}
}
