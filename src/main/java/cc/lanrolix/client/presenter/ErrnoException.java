/*
 * Checked exception that carries an integer error code and the name of the function that raised
 * it, and reports both in its message. The public constants are plain int codes in two groups,
 * ERROR_ and STATE_, whose values do not collide with each other. The errno field takes any int,
 * so it is never checked against the constants.
 */
package cc.lanrolix.client.presenter;

public final class ErrnoException extends Exception {

    public static final int ERROR_ARGUMENT_INVALID = 1001;
    public static final int ERROR_INTERNAL = 1002;
    public static final int ERROR_SERVICE_UNAVAILABLE = 1003;
    public static final int ERROR_METHOD_NOT_FOUND = 1004;
    public static final int ERROR_SERVICE_TIMEOUT = 1005;
    /**
     * 已经被订阅
     */
    public static final int ERROR_METHOD_SUBSCRIBED = 1006;
    public static final int ERROR_METHOD_NOT_SUBSCRIBE = 1007;
    public static final int ERROR_TOKEN_INVALID = 15;
    public static final int ERROR_CHECK_PRICE = 51;
    public static final int ERROR_CONSUMPTION_ERROR = 52;
    public static final int ERROR_QUERY_PURCHASED = 53;

    public static final int STATE_ERROR_SERVER = 1;
    public static final int STATE_ERROR_NET = 2;
    public static final int STATE_EMAIL_SEND_LIMIT = 3;
    public static final int STATE_ERROR_NOT_EXISTED = 4;
    public static final int STATE_ERROR_EXPIRED = 5;
    public static final int STATE_GOOGLE_CODE_INVALID = 6;
    public static final int STATE_EMAIL_CODE_OBSOLETED = 7;
    public static final int STATE_EMAIL_CODE_INVALID = 8;
    public static final int STATE_ERROR_PAY_PASSWORD = 9;
    public static final int STATE_ERROR_GOOGLE_KEY = 10;
    public static final int STATE_PAY_PASSWORD_INCORRECT = 11;
    /**
     *  old state: now is unused
     */
    @Deprecated
    public static final int STATE_PAY_PASSWORD_LOCKED = 12;
    public static final int STATE_NOT_ENOUGH_CURRENCY = 13;
    public static final int STATE_EMAIL_ALREADY_REGISTER = 14;
    public static final int STATE_CHECK_IN_REPEAT = 30;
    /**
     * 邀请码错误
     */
    public static final int STATE_INVITE_CODE_INVALID = 35;
    /**
     * 邀请码错误：邀请码不可填自己
     */
    public static final int STATE_INVITE_IS_YOURSELF = 36;
    /**
     * 限制邀请码
     */
    public static final int STATE_INVITE_LIMITED = 37;
    /**
     * 达到（领取奖励）上限
     */
    public static final int STATE_REWARD_LIMIT = 40;


    /**
     * 错误码不识别
     */
    public static final int STATE_UNKNOWN = 404;


    /**
     * Joined into the message ahead of the code; never exposed on its own.
     */
    private final String functionName;
    /**
     * Public so callers can compare it with the constants above, for example errno ==
     * ERROR_SERVICE_TIMEOUT.
     */
    public final int errno;

    /**
     * No cause is passed, so super.getMessage() is null and the message ends in "null". For
     * example, ("login", 1005) gives "login 1005 null".
     */
    public ErrnoException(String functionName, int errno) {
        this.functionName = functionName;
        this.errno = errno;
    }

    /**
     * Exception(Throwable) takes cause.toString() as its detail message, so the cause text is
     * appended after the code.
     */
    public ErrnoException(String functionName, int errno, Throwable cause) {
        super(cause);
        this.functionName = functionName;
        this.errno = errno;
    }

    @Override
    public final String getMessage() {
        // Builds "functionName errno superMessage" with single spaces.
        return functionName + " " + errno + " " + super.getMessage();
    }
}
