/*
 * Gathers app-wide constants: event and list-type keys, a one-minute interval, a traffic floor,
 * the token-failure code, online flags and share-content suffixes. It also holds nested interfaces
 * whose fields name the result codes of each kind of server call. Interface fields are implicitly
 * public static final, so each nested group acts as a namespace. Result codes are strings in most
 * groups, while Sign, FragmentType and Websocket use ints.
 */
package cc.lanrolix.client.model;

/**
 * 常量类
 */

public class Constant {
    public static final String event_sign = "sign";
    public static final String country_type = "type_country";
    public static final String mode_type = "type_mode";
    /**
     * 单位时间 1 分钟
     */
    public static final long time_interval = 1000 * 60;
    /**
     * 流量最低标准：1M
     */
    public static final long min_traffic = 1024 * 1024;
    /**
     * token 错误
     */
    public static final int token_failure = 110;

    /**
     * These are simply the literals true and false under readable names.
     */
    public static final boolean user_online = true;
    public static final boolean user_offline = false;
    public static final String seed_address = "0x94ee60bda85cf37aa4a2b163996274b7254eac13";
    public static final int nu_limit = -1;
    // 分享内容的后缀
    public static final String share_suffix_both = "___both";
    /**
     * Both suffixes begin with the same three-underscore separator.
     */
    public static final String share_suffix_single = "___single";
    public static final int  TARGET_VERSION = 20;

    public static String allNormal = "normal";

    /**
     * Sign outcomes are the ints 100, 101 and 102.
     */
    public interface Sign {
        int success = 100;
        int repeat = 101;
        int failure = 102;
    }

    public interface Result {
        String success = "success";
    }

    /**
     * The same digit means different outcomes in different groups. For example, "2" is an existing
     * mail in Register, a server error in Verification and GoogleKey, and a missing user in Login
     * and Check. A state string must be matched against the group for the call that produced it.
     */
    public interface Register {
        String normal = "0";
        //邮箱存在
        String existed = "2";
        //异常
        String abnormal = "1";
        String change_success = "3";
        String server_abnormal = "4";
        String area_disabled = "5";
    }

    public interface Verification {
        String normal = "0";
        String existed = "1";
        String server_abnormal = "2";
        String code_reached_limit = "3";
    }

    /**
     * The values skip "3" and "4", and the server error here is "5".
     */
    public interface PayPassword {
        String normal = "0";
        String abnormal = "1";
        //可以尝试次数已达上限
        String reach_limit = "2";
        //服务端异常
        String server_abnormal = "5";
    }

    public interface GoogleKey {
        String normal = "0";
        String abnormal = "1";
        //服务端异常
        String server_abnormal = "2";
    }

    /**
     * The values skip "3", and the server error is "4".
     */
    public interface GoogleCert {
        String normal = "0";
        String invalid = "1";
        String mail_code_error = "2";
        String server_abnormal = "4";
    }


    public interface Login {
        String normal = "0";
        String inactivated = "1";
        String noExisted = "2";
        String server_abnormal = "3";
        String token_invalid = "4";
        String area_disabled = "5";
    }

    public interface Check {
        String normal = "0";
        String expired = "1";
        String noExisted = "2";
        String server_abnormal = "3";
        String bind_success = "4";
        String bind_error = "5";
    }

    /**
     * Unlike the other string groups, "0" here means invalid and success is "4".
     */
    public interface InvitationCode {
        String invalid = "0";
        String useFinished = "1";
        String yoursCode = "2";
        String repeat = "3";
        String success = "4";
        String invited = "5";
    }

    public interface FragmentType {
        int connectFragment = 0;
        int shareFragment = 1;
    }

    /**
     * These ints overlap the Sign codes 100 to 102 in value, so the two sets cannot be told apart
     * by number alone.
     */
    public interface Websocket {
        int share_success = 100;
        int server_data = 101;
        int connect_data = 102;
    }
}
