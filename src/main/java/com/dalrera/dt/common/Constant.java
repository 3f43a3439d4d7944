/*
 * App-wide constants: broadcast action names, a preference file name, result codes, a timeout, a
 * charset, a date pattern and many dotted keys. In the shown code BaseActivity sends ACTION_EXIT
 * and listens for it and DRIVER_AUTH_ISPASS. BaseApplication broadcasts RECEIVER_UPDATE_TOKEN and
 * stores the push token in the file named by DRIVEROWNER_DEVICETOKEN. Senders and receivers must
 * therefore use the same field. Being compile-time constants, these values are copied into the
 * classes that use them, so a change only takes effect in code recompiled with it.
 * DEFUALT_DATE_FORMAT is zero-padded and starts with the year, so text in that pattern sorts in
 * time order.
 */
package com.dalrera.dt.common;

public class Constant {

	/**
	 * This is only matched by exact string equality. Its prefix differs from the app's package
	 * name.
	 */
	public final static String ACTION_EXIT = "com.wm.driverowner.activity.exit";
	/**
	 * The dotted keys from here on are opaque strings, and only their exact text matters to
	 * whatever matches them.
	 */
	public static final String DELETE_ROUTE = "yunba.carrier.v1.route.new.del";// 删除线路
	public static final String ADD_ROUTE = "yunba.carrier.v1.route.new.add";// 添加新线路

	/**
	 * 微星绑定
	 */
	public static final String WEIXING_BANGDING = "com.weixing.jyt.bangding";
	public static final String Telephony = "10690000000000";

    /**
     * 修改tab中我的页面数据
     */
    public static final String RECEIVER_UPDATE_MY = "com.weimingfj.dt.myfragment";

    /**
     * 打开运单页面的广播
     */
    public static final String OPEN_WAYBILL = "com.weimingfj.dt.openWaybill";

    //更新token的广播
    public static final String RECEIVER_UPDATE_TOKEN = "com.weimingfj.dt.updateToken";

	// 是否第一次登陆
	public static final String FIRST_LOGIN = "com.dalrera.dt.firstLogin";

	/**
	 * The result codes are the strings "1" and "2", so compare them with equals, not as numbers.
	 */
	public static final String I_SESSFUL = "1";// 成功

	public static final String I_FAULAIE = "2";// 失败

	/**
	 * This is 30 * 1000 = 30000. BaseApplication gives its image downloader the same product in
	 * milliseconds but writes it as a literal rather than using this field.
	 */
	public final static int TIME_OUT = 30 * 1000;

	/**
	 * This names a SharedPreferences file, not a key; the token sits inside it under
	 * "deviceToken".
	 */
	public final static String DRIVEROWNER_DEVICETOKEN = "com.dalrera.dt.driverowner.deviceToken";

	public final static String DID_READ_MESSAGE="com.weimincarrier.did_read";

	public final static String UPDATE_DEVICETOKEN="yunba.carrier.v1.user.channel.update";//更新devicetoken
    /**
     * BaseActivity reads the string extras "ispass" and "info" from this broadcast, so senders
     * must put both as strings or the receiver gets null.
     */
    public final static String DRIVER_AUTH_ISPASS="com.weimingfj.dt.ispass";//司机认证信息是否通过的广播
	/**
	 * Unlike most entries this is a plain word with no dotted prefix, so it is easier to clash
	 * with another string of the same text.
	 */
	public final static String RETURN_YBWALLET = "return_ybwallet";
	public final static String YBWALLET_REFRESH = "ybwallet_refresh";

	public static final String AUTOMATIC_USER_LOGIN = "yunba.carrier.v1.user.login.auto";// 自动登录
	/***
	 * 用户登录
	 */
	public static final String USER_LOGIN = "yunba.carrier.v1.user.login.by.code";
	/**
	 * 地图定位上传
	 */
	public static final String CARRIER_LOCATION = "yunba.carrier.v1.user.location.update";

	public static final String CARRIER_FOLLOW = "yunba.carrier.v1.cargo.follow";

	/**
	 * 提交认证信息
	 */
	public static final String SUBMIT_AUTHENTICATION = "yunba.carrier.v1.user.auth.update";
	/**
	 * 首页认证
	 */
	public static final String AUTH_STATE_RESULT = "shipper.auth.state";
	/**
	 * 首页运单
	 */
	public static final String ORDER_LIST = "yunba.carrier.tms.orders.list.mine.get";
	/**
	 * 首页货源
	 */
	public static final String GOODS_LIST = "yunba.carrier.v1.cargos.list.all.get";
	/**
	 * 运单列表查看轨线
	 */
	public static final String ORDER_DETAILS = "yunba.carrier.tms.orders.detail.get";
	/**
	 * 首页运单---历史运单
	 */
	public static final String OLD_ORDER_LIST = "yunba.carrier.tms.orders.list.history.get";
	/**
	 * 发送短信验证码
	 */
	public static final String SEND_MSG = "yunba.carrier.v1.smscode.send";
	public static final String FORGET_PAY_PASSWORD = "yunba.carrier.v1.wallet.password.reset";
    /**
	 * 检查新版本
	 */
	public static final String CHECK_NEW_VERSION = "yunba.carrier.v1.version.get";

	/**
	 * 支付密码
	 */
	public static final String SET_PAY_PASSWORD = "yunba.carrier.v1.account.password.add";
	public static final String CHECK_VERIFICATION = "yunba.carrier.v1.wallet.password.code.validate";
	public static final String RESET_PAY_PASSWORD = "yunba.carrier.v1.wallet.password.update";
	/**
	 * 检测原支付密码
	 */
	public static final String CHECK_PAY_PASSWORD = "yunba.carrier.v1.wallet.password.old.validate";
	public static final String WALLET_TRANSACTION_RECORD = "yunba.carrier.v1.wallet.transactions.list.get";
	/**
	 * 绑定钱包
	 */
	public static final String ADD_BINGDING_WALLET = "yunba.carrier.v1.wallet.category.add";
	/**
	 * 提现
	 */
	public static final String WALLET_WITHDRAW = "yunba.carrier.v1.wallet.withdraw";

	/**
	 * 查询用户钱包
	 */
	public static final String GET_USER_INFO_WALLET = "yunba.carrier.v1.wallet.get";
	/**
	 * 查询线路列表
	 */
	public static final String GET_ROUTE_LIST = "yunba.carrier.v1.routes.new.list.get";

	/**
	 * 获取用户信息
	 */
	public static final String GET_USER_INFO = "yunba.carrier.v1.user.get";
	/**
	 * 上传图片 (Base64)
	 */
	public static final String UPLOAD_PIC = "yunba.common.v1.upload.image.base64";
	/**
	 * 司机查看个人资料
	 */
	public static final String USER_AUTH_DETAILS = "yunba.carrier.v1.user.auth.get";
	/**
	 * 开始启运
	 */
	public static final String ORDER_START = "yunba.carrier.tms.orders.send";
	/**
	 * 开始到达
	 */
	public static final String ORDER_REACH = "yunba.carrier.tms.orders.receive";
	/**
	 * 司机获取极验证服务器配置通道
	 */
	public static final String GT_GET_CODE = "yunba.common.v1.geetest.register";
	/**
	 * 司机获取极验证两次验证
	 */
	public static final String GT_GET_TWO_CODE = "yunba.common.v1.geetest.validate";

	/** 获取字符集 */
	public static final String DEFUALT_CHARSET = "UTF-8";

	/** 获取日期格式 */
	public static final String DEFUALT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** 消息管理广播*/
    public static final String MSG_MANAGE = "com.dalrera.dt.msgManage";

    /** 完成运单广播*/
    public static final String FINISH_ORDER_BROAD = "com.weimig.dt.finishOrderBroad";

	public static final String PERSONAL_AUTH_TAG = "com.dalrera.dt.hzService.personalauth";

}
