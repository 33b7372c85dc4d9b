/*
 * Describes an error as a source, a numeric code and optional addition text, and turns the source
 * and code back into a typed reason and a readable label. Typed constructors store an enum reason
 * as its ordinal plus one, so code is one-based. The matching getter subtracts one and falls back
 * to Internal when the result is out of range. getErrorLabel picks the getter by source, and
 * toString appends the addition in parentheses.
 */
package cc.evrofen.sdk;

import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

public final class Error extends Throwable {
    public final int code;
    public final String addition;
    public final Source source;

    /**
     * Example: SvrError.UserExist has ordinal 1, so this stores Source.Server with code 2.
     */
    public Error(SvrError svrError, String addition) {
        this(Source.Server, svrError.ordinal() + 1, addition);
    }

    public Error(ExternalUserLoginError externalUserLoginError, String addition) {
        this(Source.ExternalUserLogin, externalUserLoginError.ordinal() + 1, addition);
    }

    public Error(AdError adError, String addition) {
        this(Source.Ad, adError.ordinal() + 1, addition);
    }

    public Error(LocalError localError, String addition) {
        this(Source.Local, localError.ordinal() + 1, addition);
    }

    public Error(PaymentError paymentError, String addition) {
        this(Source.Payment, paymentError.ordinal() + 1, addition);
    }

    public final Source getSource() {
        return this.source;
    }

    /**
     * Each getter reads code against its own enum without checking source. The hard-coded upper
     * bound is that enum's length minus one, and Internal is the last constant. Adding a constant
     * therefore means raising the bound, or the new reason reads back as Internal.
     */
    public final AdError getAdError() {
        return this.code - 1 >= 0 && this.code - 1 <= 8 ? AdError.values()[this.code - 1] : AdError.Internal;
    }

    public final EngineError getEngineError() {
        return this.code - 1 >= 0 && this.code - 1 <= 2 ? EngineError.values()[this.code - 1] : EngineError.Internal;
    }

    public final ExternalUserLoginError getExternalUserLoginError() {
        return this.code - 1 >= 0 && this.code - 1 <= 3 ? ExternalUserLoginError.values()[this.code - 1] : ExternalUserLoginError.Internal;
    }

    public final PaymentError getPaymentError() {
        return this.code - 1 >= 0 && this.code - 1 <= 13 ? PaymentError.values()[this.code - 1] : PaymentError.Internal;
    }

    public final TransError getTransError() {
        return this.code - 1 >= 0 && this.code - 1 <= 7 ? TransError.values()[this.code - 1] : TransError.Internal;
    }

    /**
     * Example: code 5 gives index 4, which is TokenInvalid. Code 0 or 24 falls outside 0 to 22 and
     * gives Internal.
     */
    public final SvrError getSvrError() {
        return this.code - 1 >= 0 && this.code - 1 <= 22 ? SvrError.values()[this.code - 1] : SvrError.Internal;
    }

    public final LocalError getLocalError() {
        return this.code - 1 >= 0 && this.code - 1 <= 10 ? LocalError.values()[this.code - 1] : LocalError.Internal;
    }

    public final String getErrorLabel() {
        StringBuilder sb;
        String name;
        // source is never null, because every constructor ends in the Source constructor, which
        // checks it. All eight Source constants have a case, so default is reached only by a
        // constant that has no case.
        switch (this.getSource()) {
            case Http:
                sb = new StringBuilder("Http.");
                // Http errors show the raw code because no enum decodes them; for example, code
                // 404 gives Http.404.
                sb.append(this.code);
                name = sb.toString();
                break;
            case Trans:
                sb = new StringBuilder("Trans.");
                sb.append(this.getTransError());
                name = sb.toString();
                break;
            case Ad:
                sb = new StringBuilder("Ad.");
                sb.append(this.getAdError());
                name = sb.toString();
                break;
            // Example: Server with code 5 gives Server.TokenInvalid.
            case Server:
                sb = new StringBuilder("Server.");
                sb.append(this.getSvrError());
                name = sb.toString();
                break;
            case Local:
                sb = new StringBuilder("Local.");
                sb.append(this.getLocalError());
                name = sb.toString();
                break;
            case Payment:
                sb = new StringBuilder("Payment.");
                sb.append(this.getPaymentError());
                name = sb.toString();
                break;
            case ExternalUserLogin:
                // Here the prefix is ExternalUserLoginError., not the source name used in the
                // other cases.
                sb = new StringBuilder("ExternalUserLoginError.");
                sb.append(this.getExternalUserLoginError());
                name = sb.toString();
                break;
            case Engine:
                sb = new StringBuilder("Engine.");
                sb.append(this.getEngineError());
                name = sb.toString();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return name;
    }

    public final int getSourceCode() {
        // Returns the zero-based ordinal, from Local as 0 to Ad as 7. This is the sourceCode the
        // int constructor expects, unlike code, which is one-based.
        return this.getSource().ordinal();
    }

    public final int getCode() {
        return this.code;
    }

    public final String getAddition() {
        return this.addition;
    }

    @Override
    public String toString() {
        // Example: Local with code 7 and addition read gives Local.Timeout(read); with a null
        // addition it gives just Local.Timeout.
        return this.getAddition() == null ? this.getErrorLabel() : this.getErrorLabel() + '(' + this.getAddition() + ')';
    }

    /**
     * Every other constructor delegates here. Http, Trans and Engine errors have no typed
     * constructor, so only this form or the int form can build them.
     */
    public Error(Source source, int code, String addition) {
        // The addition is also passed as the Throwable message, so getMessage returns it.
        super(addition);
        if (source != null) {
            this.source = source;
            this.code = code;
            this.addition = addition;
        } else {
            Intrinsics.checkNotNullParameter(null, "source");
            throw null;
        }
    }

    /**
     * sourceCode indexes Source.values() directly; a value outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Error(int sourceCode, int code, String addition) {
        this(Source.values()[sourceCode], code, addition);
    }

    /**
     * The ordinals of Source are the numbers used by getSourceCode and the int constructor.
     * Reordering or inserting constants changes what every stored source number means.
     */
    public enum Source {
        Local,
        Http,
        Trans,
        Server,
        Engine,
        ExternalUserLogin,
        Payment,
        Ad;

        Source() {
        }
    }

    public enum EngineError {
        ReqParaments,
        RspBodyFormat,
        Internal;

        EngineError() {
        }

    }

    /**
     * Internal is last here and in every reason enum, which matches the fallback the getters use.
     * The order of constants fixes the code each reason is stored under.
     */
    public enum SvrError {
        RegionLimited,
        UserExist,
        UserNotExist,
        UserNotActive,
        TokenInvalid,
        ReqParaments,
        RspBodyFormat,
        RspBodyEmpty,
        PasswordSameAsOld,
        PasswordInvalid,
        VerifyCodeNotExist,
        VerifyCodeCountLimit,
        VerifyCodeExpired,
        DeviceUserLimited,
        InvitationInvalid,
        InvitationLimited,
        InvitationSelf,
        InvitationInvited,
        MissionLimited,
        NoticeNotExist,
        BindingAccountAlreadyUsed,
        BindintTypeBinded,
        Internal;

        SvrError() {
        }

    }

    public enum LocalError {
        UrlFormatError,
        NoNetwork,
        NoUrl,
        NoUser,
        Encrypt,
        Cancel,
        Timeout,
        TokenInvalid,
        ForceUpgrade,
        ErrorNotSupport,
        Internal;


        LocalError() {
        }

    }

    public enum TransError {
        Timeout,
        DnsResolveFail,
        RemoteReset,
        NetUnreachable,
        NetDown,
        HostUnreachable,
        Connect,
        Internal;

        TransError() {
        }

    }

    public enum PaymentError {
        NoProduct,
        PriceMismatch,
        BackendNotInstall,
        BackendAlreadyPaied,
        BackendNoProduct,
        BackendTimeout,
        BackendUserCancel,
        BackendNetwork,
        BackendInternal,
        OrderNotExist,
        OrderData,
        PaymentUsed,
        PaymentNotPay,
        Internal;


        PaymentError() {
        }
    }

    public enum ExternalUserLoginError {
        NotSupport,
        Canceled,
        External,
        Internal;

        ExternalUserLoginError() {
        }

    }

    public enum AdError {
        PlaceNotExist,
        BackendNotExist,
        BackendNotInit,
        BackendLoadFail,
        BackendNetwork,
        BackendNoFill,
        BackendInternal,
        Config,
        Internal;

        AdError() {
        }

    }
}
