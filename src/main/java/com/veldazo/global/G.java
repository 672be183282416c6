/*
 * Holds the app's shared constants in one class that cannot be instantiated, together with two
 * helpers that build a log tag from the caller's class name. The constants are integer result
 * codes for login, repayment, withdrawal, verification and account actions, request and config-key
 * identifiers, file and preference names, endpoint URLs, display prefixes and status label tables.
 * Most members are static final primitives or strings built from literals, which makes them
 * compile-time constants. The compiler copies their values into every class that reads them, so a
 * change here reaches those classes only once they are recompiled.
 */
package com.veldazo.global;

/**
 * Being final with a private constructor, the class can be neither subclassed nor instantiated,
 * and every member is reached through static access.
 */
public final class G {

	private G() {
	}

	/**
	 * Element 0 of a fresh Throwable's stack trace is this method itself, so element 1 is the
	 * method that called tag(), and that frame's fully qualified class name becomes the tag;
	 * called from com.a.Foo it returns com.a.Foo. Each call fills in a whole stack trace, so it
	 * costs more than a literal tag string.
	 */
	public static final String tag() {
		return new Throwable().getStackTrace()[1].getClassName();
	}

	/**
	 * Uses the same caller lookup as tag() and puts the given method name and a dash in front:
	 * tag("onCreate") called from com.a.Foo gives onCreate-com.a.Foo, and a null name yields the
	 * text null before the dash.
	 */
	public static final String tag(String methodName) {
		return methodName + "-" + new Throwable().getStackTrace()[1].getClassName();
	}

	/**
	 * Result codes are unique only within one operation. The value 5 means repay success, withdraw
	 * success and code-sent success alike, and 0 means both login success and logout success, so
	 * whoever reads a code must already know which request produced it.
	 */
	public static final int MSG_LOGIN_SUCCESS = 0;
	public static final int MSG_LOGIN_FAILURE = 1;
	public static final int MSG_LOGIN_NO_CONNECT = 2;
	public static final int MSG_LOGIN_WRONG_ACCOUNT = 3;
	public static final int MSG_NOT_LOGIN = 4;// 未登录
	public static final int MSG_REPAY_SUCCESS = 5;// 还款成功
	public static final int MSG_REPAY_FAILURE = 6;// 还款失败
	public static final int MSG_WITHDRAW_SUCCESS = 5;// 提现成功
	public static final int MSG_WITHDRAW_FAILURE = 6;// 提现失败
	public static final int MSG_WITHDRAW_WRONG_PASSWORD = 7;// 提现错误
	/**
	 * The withdraw-fee outcomes 8 and 9 share their values with the check-code failure and
	 * wrong-code results below.
	 */
	public static final int MSG_WITHDRAW_FEE_SUCCESS = 8;// 提现手续费成功
	public static final int MSG_WITHDRAW_FEE_FAILURE = 9;// 提现手续费失败
	/**
	 * The registration flow runs from 5 to 11 through code sending, code checking and
	 * registration. It shares those values with the repay, withdraw and personal-centre codes.
	 */
	public static final int MSG_SEND_CODE_SUCCESS = 5;
	public static final int MSG_SEND_CODE_FAILED = 6;// 发送验证码失败
	public static final int MSG_CHECK_CODE_SUCCESS = 7;
	public static final int MSG_CHECK_CODE_FAILED = 8;
	public static final int MSG_CHECK_CODE_WRONG = 9;
	public static final int MSG_REG_SUCCESS = 10;
	public static final int MSG_REG_FAILED = 11;
	/**
	 * The personal-centre group takes its own mix of 0, 2, 4, 5, 6, 7, 10 and 11, each of which is
	 * also used by some other group in this class.
	 */
	public static final int MSG_SELF_LOGIN_OUT_SUCCESS = 0;// 账户注销成功
	public static final int MSG_SELF_LOGIN_OUT_FAILURE = 6;// 账户注销失败
	public static final int MSG_SELF_GET_DETAIL_SUCCESS = 2;// 获取个人详情成功
	public static final int MSG_SELF_GET_DETAIL_FAILURE = 4;// 获取个人详情失败
	public static final int MSG_SELF_NOT_LOGIN = 5;// 账户注销后无法再次进行退出操作
	public static final int MSG_SELF_STILL_LOGIN = 7;// 在未注销成功时再次进入个人中心进行退出等操作
	/**
	 * 10 and 11 here are the same values as registration success and failure above.
	 */
	public static final int MSG_NOT_CERTIFICATED = 10;// 未实名认证
	public static final int MSG_NO_BANK = 11;// 无绑定银行卡
	/**
	 * These are generic outcome codes. The no-connection code is negative, so it can never equal
	 * any other code in this class, since all the others are non-negative.
	 */
	public static final int MSG_SUCCESS = 0;
	public static final int MSG_FAILURE = 1;
	public static final int MSG_NO_DATA = 2;
	public static final int MSG_NO_CONNECTED = -404;
	/**
	 * These two are not final, so they are not compile-time constants: any code can reassign them
	 * at run time, and readers see the current value rather than a copy inlined at compile time.
	 */
	public static int MSG_OPEN_SET_CHANGE_GPW=0;
	public static int MSG_ISAUTO_GPW=1;
	/**
	 * All five method selectors equal 1, so the value alone cannot tell them apart.
	 */
	public static final int METHOD_GET_HOLD_ASSETS_METHOD = 1;
	public static final int METHOD_NOTICE_CONTENT = 1;// 公告内容
	public static final int METHOD_LOGOUT = 1;//账号注销
	public static final int METHOD_RECHARGE=1;//充值
	public static final int METHOD_WITHDRAW_FEE=1;//提现手续费


	/**
	 * Request identifiers run from 2 to 36 without gaps, with 1 taken by GCK_API_BANNER below, so
	 * the next unused value in this range is 37.
	 */
	public static final int GCK_API_GET_LOAN_ITEM_LIST = 2;
	public static final int GCK_API_GET_LOAN_ITEM_DETAIL = 3;
	public static final int GCK_API_CREATE_LOAN_ITEM = 4;
	public static final int GCK_API_GET_VERIFY_CODE = 5;
	public static final int GCK_API_INVEST = 6;
	public static final int GCK_API_GET_USER_BALANCE = 7;
	public static final int GCK_API_LOGIN = 8;
	public static final int GCK_API_USER_INFO = 9;
	public static final int GCK_API_LOGIN_OUT = 10;
	public static final int GCK_API_GET_HELP_LIST = 11;
	public static final int GCK_API_POST_FEEDBACK = 12;
	public static final int GCK_API_GET_NOTICE_LIST = 13;
	public static final int GCK_API_GET_INVEST_LISTL = 14;
	public static final int GCK_API_GET_BORROW_LIST = 15;
	public static final int GCK_API_GET_USER_REP_INFO = 16;
	public static final int GCK_API_GET_INVEST_RECORD = 17;
	public static final int GCK_API_GET_TOTAL_ASSET_DETAIL = 18;
	public static final int GCK_API_POST_DEVICE_INFO = 19;
	public static final int GCK_API_GET_RECOMMAND_LIST = 20;
	public static final int GCK_API_GET_RECHARGE = 21;
	public static final int GCK_API_GET_WITHDRAW= 22;
	public static final int GCK_API_GET_WITHDRAW_FEE = 23;
	public static final int GCK_API_GET_USER_BANKLIST = 24;
	public static final int GCK_API_GET_REPAY = 25;
	public static final int GCK_API_GET_REPAYLIST = 26;
	public static final int GCK_API_GET_REPAYEDLIST = 27;
	public static final int GCK_API_GET_HOME_INFO = 28;
	public static final int GCK_API_SEND_VERIFY_CODE = 29;
	public static final int GCK_API_SET_AUTO_BID = 30;
	public static final int GCK_API_REAL_IDENTIFY = 31;
	public static final int GCK_API_CHECK_VERIFY_CODE = 32;
	public static final int GCK_API_REGISTER = 33;
	public static final int GCK_API_GET_BORROW_DETAIL = 34;
	public static final int GCK_API_MYHOLDASSETS_DETAIL = 35;
	public static final int GCK_API_MYHONGBAO_LIST = 36;
	
	
	public static final int GCK_API_BANNER = 1;
	/**
	 * Config keys run from 1 to 31 without gaps. They start at 1 just as GCK_API_BANNER does, so a
	 * config key and a request identifier cannot be told apart by value.
	 */
	public static final int GCK_WEBSITE  //网址
		 = 1;
	public static final int GCK_LOGO_IMG  //logo
		 = 2;
	public static final int GCK_NAME //名称
		 = 3;
	public static final int GCK_VERSION // 版本
		 = 4;
	public static final int GCK_TEL // 咨询热线
		 = 5;
	public static final int GCK_ADDRESS  // 公司地址
		 = 6;
	public static final int GCK_RECORD_NO  // 备案号
		 = 7;
	public static final int GCK_NEW_APP  // 新版
		 = 8;
	public static final int GCK_MARK_TIAN = 9; // 图标
	public static final int GCK_REPAY_TYPE_MAP = 10; // 还款方式
	public static final int GCK_ACTION_MAP = 11; // 转让类型
	public static final int GCK_INVEST_TYPE_MAP = 12; // 投资类型
	public static final int GCK_USE_TYPE_MAP = 13; //借款用途
	public static final int GCK_BONUS_TYPE_MAP = 14; 
	public static final int GCK_BORROW_MONTH_PERIODS = 15; 
	public static final int GCK_BORROW_DAY_PERIODS = 16;
	public static final int GCK_MIN_INVEST_NUMS = 17;
	public static final int GCK_MAX_INVEST_NUMS = 18;
	public static final int GCK_MAX_INVEST_PERIOD = 19;
	public static final int GCK_NEW_VERSION_DOWNLOAD = 20;
	public static final int GCK_INTRODUCE_US = 21;
	public static final int GCK_BANNER_WIDTH = 22;
	public static final int GCK_BANNER_HEIGHT = 23;
	public static final int GCK_BANNER_IMG = 24;
	public static final int GCK_BORROW_STATUS = 25;
	public static final int GCK_INVEST_STATUS = 26;
	public static final int GCK_INVEST_PERIODS = 27;
	public static final int GCK_SERVER_MODE = 28;
	public static final int GCK_SORT_TYPE = 29;
	public static final int GCK_WX_SHARE_URL = 30;
	public static final int GCK_WX_SHARE_CONTENT = 31;
	
	
	/**
	 * Banner config keys form their own small range from 1 to 3, overlapping the start of the GCK
	 * keys.
	 */
	public static final int BCK_BANNER_WIDTH = 1;
	public static final int BCK_BANNER_HEIGHT = 2;
	public static final int BCK_BANNER_DATA = 3;

	/** 微信应用 ID */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public final static String SPLASHFILEDIR = "/lhyd";

	public static final String USER_INFO_SER_KEY = "com.qianbaomu.view.ser";

	public final static int RESOURCE_THREAD_POOL_SIZE = 4; // 线程数
	public static final int BANNER_CONFIG_FORMAT_VERSION = 1;

	public static final int GLOBAL_CONFIG_FORMAT_VERSION = 1;
	public static final String GLOBAL_CONFIG_FILENAME = "global.cfg";
	public static final String BANNER_CONFIG_FILENAME = "banner.cfg";
	public static final String LOGO_FILENAME_PREFIX = "logo_";
	public static final String BANNER_FILENAME_PREFIX = "banner_";
	/**
	 * These are key strings for the saved format versions, one for each config file, and their
	 * names match the two numeric format-version constants above.
	 */
	public static final String SK_GLOBAL_CONFIG_FORMAT_VERSION = "global_config_format_version";
	public static final String SK_BANNER_CONFIG_FORMAT_VERSION = "banner_config_format_version";
	public static final String MARK_TIAN = "mark_tian";

	/**
	 * 账号信息
	 */
	public static final String PREFS_LOGIN_NAME = "UserAccountInfo";
	/**
	 * 版本号
	 */
	public static final String APPVERSION = "1.0.2";

	/**
	 * URLAPI地址
	 */
	public final static String URLEX = "https://www.lending.example/";
	// 获取贷款信息词条
	public final static String URL_GETPROGRAM_DETAIL 
		= URLEX + "api/borrowDetail.html?borrowId=";
	// 接口地址
	public static final String InterfaceUrl1 = "https://www.lending.example/api";
	/**
	 * Both register base strings end with a question mark, so parameters are appended directly
	 * without adding one. The same register page also backs the ID-based lookups below, such as
	 * the bank list, help list and real-name URLs.
	 */
	public static final String InterfaceUrl 
		= "https://www.lending.example/api/register.html?";
	public static final String URL_RESETLOGINPWD 
		= "https://www.lending.example/api/register.html?";
	// 获取主页广告图片
	public final static String URL_GET_HOME_BANNER_INFO 
		= "https://www.lending.example/api/getBannerConfig.html";
	// 获取主页标信息
	public final static String URL_GET_HOME_BID_INFO 
		= "https://www.lending.example/api/getIndexList.html?appSource=android&appVersion=" + APPVERSION;
	// 获取标详情
	public final static String URL_GET_INVEST_DETAIL 
		= "https://www.lending.example/api/appInput.html?";
	// 获取标列表
	public final static String URL_GET_INVEST_LIST 
		= "https://www.lending.example/api/getBorrowList.html";
	// 注册
	public final static String URL_REGISTER = "https://www.lending.example/api/register.html";
	// 登录
	public final static String URL_LOGIN 
		= "https://www.lending.example/api/login.html";
	// 注销（退出）
	public final static String URL_LOGOUT 
		= "https://www.lending.example/api/exit.html";
	// 获取登陆信息
	public final static String URL_GET_USER_INFO 
		= "https://www.lending.example/api/account.html";
	// 获取个人余额
	public final static String URL_SELFCENTER 
		= "https://www.lending.example/api/center.html";
	// 获取绑定银行
	public final static String URL_GETBANK_LIST 
		= "https://www.lending.example/api/register.html?ID=BankList";
	// 体验金
	public static final String URL_GET_EXPERFLOW 
		= "https://www.lending.example/api/register.html?ID=ExperFlow";
	// 贷款列表
	public static final String URL_GET_MYLOAN_LIST 
		= "https://www.lending.example/api/sucessBorrow.html";
	// 贷款列表
	public static final String URL_GET_MYLOAN_ALL_LIST 
		= "https://www.lending.example/api/myTenderLog.html";
	// 投资记录
	public static final String URL_RECORDLIST 
		= "https://www.lending.example/api/tenderLog.html";
	// 产品介绍
	public static final String URL_GET_PRODUCTINTRO_LIST 
		= "https://www.lending.example/api/register.html?ID=ProductInfo";
	// 产品介绍内容
	public static final String URL_GET_PROGRAM_INTRO 
		= "https://www.lending.example/api/register.html?ID=";
	// 安全保障
	public static final String URL_GET_SAFE_BZ 
		= "https://www.lending.example/api/register.html?ID=GetSafe";
	// 资金明细
	public static final String URL_GET_INVESTLIST 
		= "https://www.lending.example/api/moneyLog.html?";
	// 充值记录
	public static final String URL_GET_RECHARGELIST 
	  = "https://www.lending.example/api/register.html?ID=ReChargeList";
	// 提示帮助
	public static final String URL_GET_HELP_LIST 
	  = "https://www.lending.example/api/register.html?ID=GetHelper";
	// 提示帮助内容
	public static final String URL_GET_HELP_DETAIL = G.URL_PREFIX + "api/notice_detail.html?id=";
	// 关于我们
	public static final String URL_ABOUT_XIANGYI = "https://www.lending.example/aboutus.html";
	// 验证码校验
	public static final String URL_CHECK_VERFICATIONCODE = "https://www.lending.example/api/VerificationCode.html";
	// 验证码发送
	public static final String URL_GET_VERFICATIONCODE = "https://www.lending.example//api/GetVerificationCode.html";
	// 确认投标页面
	public final static String URL_LOAN_INVEST = "https://www.lending.example/borrow/tender.html";
	// 修改登录密码
	public static final String URL_CHANGE_LOGIN_PASSWORD = "https://www.lending.example/api/register.html";
	// 修改交易密码
	public static final String URL_CHANGE_DEAL_PASSWORD = "https://www.lending.example/api/register.html?ID=TranPwdModify";
	// 获取版本
	public final static String URL_GETAPP_VERSION = "https://www.lending.example/api/getVersion.html";
	// 投资返回链接
	public final static String URL_LOAN_INVEST_SUC = "https://www.lending.example/borrow/tender_return.html?app=app";
	/**
	 * The value ends with id=, so it is incomplete until a notice id is appended; it is the only
	 * URL here that does not use the shared site base.
	 */
	public static final String URL_GET_NOTICE_CONTENT = "https://203.0.113.10/index.php?mod=default&act=getNoticeContent&id=";
	/**
	 * URL_PREFIX is declared further down, and this forward reference compiles only because it is
	 * qualified as G.URL_PREFIX. Because URL_PREFIX is a constant, its value is already folded in
	 * at compile time, giving the site base followed by api/notice_detail.html?id=, the same value
	 * as URL_GET_HELP_DETAIL.
	 */
	public static final String URL_GET_NOTICE_DETAIL = G.URL_PREFIX + "api/notice_detail.html?id=";
	public static final String URL_GET_NOTICE_LIST = "https://www.lending.example/api/notice.html";
	public static final String URL_REALNAME = "https://www.lending.example/api/register.html?ID=RealName";
	public static final String URL_REALNAME_SUC = "https://www.lending.example/myhome/index.html?app=app";
	public static final String URL_THIRD = "https://www.lending.example/myhome/setTrust.html";
	public static final String URL_RECHARGE_SUC = "https://www.lending.example/myhome/index.html?app=app";
	public static final String URL_WITHDRAW_SUC = "https://www.lending.example/tologin.html";
	public static final String URL_RECHARGE = "https://www.lending.example/trust/charge.html";
	public static final String URL_WITHDRAW = "https://www.lending.example/trust/withdraw_post.html";
	public static final String URL_BANKBOUND = "https://www.lending.example/myhome/bind.html";
	/**
	 * Site base read through G.URL_PREFIX by the help-detail and notice-detail URLs above. Editing
	 * it changes both of them, but other classes see the change only after they are recompiled.
	 */
	public static final String URL_PREFIX = "https://www.lending.example/";
	public final static String UEL_GETACCOUNTSTATUS = "https://www.lending.example/api/errorCharge.html";// 帐号状态
	public static final String URL_WITHDRAW_LIST = "https://www.lending.example/api/moneyLog.html";
	public static final String URL_WITHDRAW_CONFIRM = "https://www.lending.example/myhome/withdraw.html";
	/**
	 * This recharge address is on a separate host from every other endpoint in this class.
	 */
	public static final String URL_GET_RECHARGE = "https://www.recharge.example/mobile/recharge.html"; // 充值
	public static final String URL_GET_WITHDRAW_FEE ="";
	public static final String URL_GET_BONUS = "https://www.lending.example/api/usehongbao.html";
	public static final String URL_GET_ACTIVE_LIST = "https://www.lending.example/api/register.html?ID=GetActive";
	public static final String URL_ERROR_BACK = "https://www.lending.example/?app=appp";
	public static final String URL_DOWNLOAD_APK = "https://www.lending.example/DownLoadApk.aspx";
	public static final String URL_GET_ACTIVITY = "https://www.lending.example/api/iphone_active.html";
	
	/**
	 * Fixed text joined to a value for display; for example, VERSION_PREFIX + APPVERSION yields
	 * the version label ending in v1.0.2. The last two are suffixes rather than prefixes.
	 */
	public static final String ADDRESS_PREFIX = "地址：";
	public static final String RECORD_NO_PREFIX = "备案号：";
	/**
	 * Name prefixes for investment-type icons in three forms, plain, mark and list, so one type
	 * name can produce three distinct resource names.
	 */
	public static final String INVEST_TYPE_ICON_PREFIX = "icon_";
	public static final String INVEST_TYPE_MARK_ICON_PREFIX = "mark_";
	public static final String INVEST_TYPE_LIST_ICON_PREFIX = "list_";
	public static final String VERSION_PREFIX = "当前版本：v";
	public static final String LOGIN_LABEL_SUFFIX = "账号";
	public static final String LOGIN_CONTACT_SUFFIX = "客服：";

	/**
	 * Label table indexed by status code, where index i holds the text for code i. Codes 0 to 6
	 * are covered, and only 1, 2 and 5 have label text; a negative code, or one of 7 or more,
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] INVEST_STATUS = { "", "收款", "投标未成功", "",
			"", "投标成功", "" };
	/**
	 * Covers borrow codes 0 to 5, with label text only at 1, 2 and 5, so a code of 6 or more is
	 * out of range.
	 */
	public static final String[] BORROW_STATUS = { "", "还款", "删除", "", "", "新建" };
}
