/*
 * Lists the ad error codes together with fixed message strings. The numeric codes fall into two
 * ranges, 10001 to 10026 and 20000 to 20013, and are not declared in numeric order. Several
 * messages correspond to a particular code, as the config pid, dsp and init-crash pairs show.
 */
package com.xiaomi.miglobaladsdk;

public class MiAdError {

	public static final int NO_CONFIG_ERROR = 10001;// config error
	public static final int NO_FILL_ERROR = 10002;
	/**
	 * TIMEOUT_ERROR is 10004 while INTERNAL_ERROR, declared after it, is 10003, so declaration
	 * order does not follow code order.
	 */
	public static final int TIMEOUT_ERROR = 10004;
	public static final int INTERNAL_ERROR = 10003;
	public static final int NO_LOADER_ERROR = 10005;
	public static final int NETWORK_ERROR = 10006;
	public static final int FREQUENCY_CONTROL = 10007;
	public static final int PICKS_LOAD_ERROR = 10008;
	public static final int PARAMS_ERROR = 10009;
	public static final int SIZE_ERROR = 10010;
	public static final int CONTENT_INVALID_ERROR = 10011;
	public static final int ERRORCODE_CONFIGISNULL = 10012;
	public static final int XOUT_CONTROL = 10013;
    public static final int AD_SWITCH_OFF = 10014;
    /**
     * 10016 is declared before 10015, so there is no gap in the range; the two are only swapped in
     * position.
     */
    public static final int IS_NON_PERSONALIZED_AD = 10016;
    public static final int DOWNLOAD_VIDEO_ERROR = 10015;
    public static final int SDK_NOT_INIT = 10017;
    public static final int ERROR_UNKNOWN_NULL = 10018;
    public static final int ERROR_MSA_SPLASH_MODEL = 10019;
    public static final int NO_INITIALIZED = 10020;
    /**
     * Codes from 20000 upward form the second range, continuing through the config-save codes up
     * to 20013.
     */
    public static final int NO_VALID_DATA_ERROR = 20000;
    public static final int EXTERNAL_CONFIG_ERROR = 20001;
    public static final int DEEPLINK_ERROR = 20002;
    public static final int BANNER_LOADING = 20003;
    public static final int BANNER_SIZE_ERROR = 20004;
    public static final int BANNER_HTML_ERROR = 20005;
    public static final int REQUEST_TOO_FREQUENTLY = 20006;
    public static final int REQUEST_NO_CONTEXT = 20007;
    public static final int REQUEST_NO_PREF = 20008;
    /**
     * save ad config error
     */
    public static final int CODE_UNKNOWN = 20009;
    public static final int CODE_GET_CONFIG_REQUEST_FAILED = 20010;
    public static final int CODE_GET_CONFIG_NETWORK_EXC = 20011;
    public static final int CODE_GET_CONFIG_RESPONSE_EMPTY = 20012;
    public static final int CODE_GET_CONFIG_PARSE_EXCEPTION = 20013;
    /**
     * load ssp error
     */
    public static final String ERROR_CONFIG = "ssp error";
    /**
     * These codes continue the first range after 10020 and pair with the ERROR_CONFIG_PID_CLOSE,
     * PID_NULL, DSP_NULL, DSP_DISABLED and INIT_SDK_CRASH messages below, while INITIALIZING has
     * no matching message.
     */
    public static final int CODE_ERROR_CONFIG_PID_CLOSE = 10021;
    public static final int CODE_CONFIG_PID_NULL = 10022;
    public static final int CODE_CONFIG_DSP_NULL = 10023;
    public static final int CODE_CONFIG_DSP_DISABLED = 10024;
    public static final int CODE_INIT_SDK_CRASH = 10025;
    public static final int INITIALIZING = 10026;

    public static final String INIT_SDK_SUCCESS = "Init success";
    public static final String ERROR_CONFIG_PID_NULL = "pid is null";
    public static final String ERROR_CONFIG_PID_CLOSE = "pid is closed";
    public static final String ERROR_CONFIG_DSP_NULL = "dsp is null";
    public static final String ERROR_CONFIG_DSP_DISABLED = "dsp is disabled";
    public static final String VIDEO_TOO_LARGE = "video size too large";
    public static final String ERROR_INIT_SDK_CRASH = "Init sdk crash";

    /**
     * Generic messages that cover an unknown failure, a null response, a loading state, a missing
     * error message and a missing loader.
     */
    public static final String ERROR_UNKNOWN = "error unknown, not load or no ads";
    public static final String ERROR_RESPONSE_NULL = "response is null";
    public static final String ERROR_EIGHT_TIME_OUT = "8 timeout";
    public static final String ERROR_MSG_LOADING = "loading";
    public static final String ERROR_MSG_UNKNOWN_NULL = "error msg is null";
    public static final String ERROR_MSG_NO_LOADER = "no loader";
}
