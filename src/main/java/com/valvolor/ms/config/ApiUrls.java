/*
 * Holds the HTTP endpoint addresses the app calls, as static strings. Each address joins a base
 * address, an API path prefix and an action name. All fields are computed once, in declaration
 * order, when the class is first initialized, so a prefix must be declared above any field that
 * uses it. The base can be supplied through the system property ms.baseUrl, which must be set
 * before ApiUrls is first touched; otherwise the built-in default applies.
 */
package com.valvolor.ms.config;

/**
 * 参数配置文件
 */
public class ApiUrls {

	 /**
	  * System.getProperty returns the second argument when the property is absent. The default
	  * ends in "/", so the prefixes below are appended with no separator; a replacement base needs
	  * the same trailing slash or every derived URL loses its path boundary.
	  */
	 public static String baseUrl = System.getProperty("ms.baseUrl", "http://www.school.example/");
	 /**
	  * Every endpoint under this prefix is the prefix plus an action name, e.g. "listTiyanClass"
	  * gives baseUrl + "Api/AppNetschool/listTiyanClass". Reassigning baseUrl after class
	  * initialization does not rebuild this field or any field derived from it.
	  */
	 public static String netschoolApiUrl = baseUrl + "Api/AppNetschool/";
	 /**
	  * 产品3.0接口
	  */
	 public static String netschoolV2ApiUrl = baseUrl + "Api/AppNetschoolV2/";
	 /**
	  * Prefix for the version-info, logout and test-user endpoints, which sit outside the
	  * netschool path.
	  */
	 public static String commonApiUrl = baseUrl + "Api/AppCommon/";
	 /**
	  * Copies the reference held by baseUrl at initialization, so a later assignment to either
	  * field leaves the other unchanged.
	  */
	 public static String siteUrl = baseUrl;

	/**
	 * 课程相关
	 */
	// 获取试听课信息
	public static String tiyanClassUrl = netschoolApiUrl + "listTiyanClass";
	// 获取课程链接
	public static String lessonVideoUrl = netschoolApiUrl + "getLessonVideo";
	// 获取所有或正在修课列表
	public static String classViewUrl = netschoolApiUrl + "get_class_view";
	// 获取我的班级最后的课程
	public static String lastLessonUrl = netschoolApiUrl + "myClass/type/lastLesson";
	// 获取每周课程列表接口
	public static String weekCoursesUrl = netschoolV2ApiUrl + "loadWeekCourses";
	// 通过用户id获取本月任务与完成情况
	public static String taskMonthUrl = netschoolV2ApiUrl + "taskMonthInfo";

	/**
	 * 版本更新相关
	 */
	// 获取版本信息
	public static String versionInfoUrl = commonApiUrl + "getVersionInfo";

	/**
	 * 测试相关
	 */
	// 获取答题页面以及逐卷扫描答题页面
	public static String answerCardTestUrl = netschoolApiUrl + "get_answercard_test";
	// 根据单体课id获取测试题目
	public static String testOneTopicUrl = netschoolApiUrl + "get_test_one_topic";
	// 个人提交
	public static String answerTestUrl = netschoolApiUrl + "anwser_test";
	// 期中,期末,单元
	public static String postUnitTestUrl = netschoolApiUrl + "postunit_test";
	// 再次测试
	public static String redoTestUrl = netschoolApiUrl + "reDoTest";
	// 删除我的错题
	public static String delMyErrorUrl = netschoolApiUrl + "delMyError";
	// 查看我的错题
	public static String myErrorUrl = netschoolApiUrl + "Myerror";

	/**
	 * 个人信息相关
	 */
	// 获取个人信息
	public static String userInfoUrl = netschoolApiUrl + "getUserInfo";
	// 提交反馈 课程页反馈通道提交 通用
	public static String feedAddUrl = netschoolApiUrl + "myClass/type/feedAdd";
	// 新增请假
	public static String addLeaveUrl = netschoolApiUrl + "myClass/type/addLeave";
	// 请假列表
	public static String leaveListUrl = netschoolApiUrl + "myClass/type/leaveList";
	// 更新课程请假
	public static String updLeaveUrl = netschoolApiUrl + "myClass/type/updLeave";

	//获取验证码
	public static String getVerifyCodeUrl = netschoolApiUrl + "get_yanzhengma";
	//验证验证码是否正确
	public static String checkVerifyCodeUrl = netschoolApiUrl + "check_yanzhengma";
	//输入验证码后登陆
	public static String userLoginYzmUrl = netschoolApiUrl + "userLogin_yzm";
	//登陆
	public static String userLoginUrl = netschoolApiUrl + "userLogin";
	
	//修改密码
	public static String updateUserPassUrl = netschoolApiUrl + "upuserpass";
	// 注册
	public static String appRegisterUrl = netschoolApiUrl + "appRegister";
	// 第三方登陆
	public static String oauthLoginUrl = netschoolApiUrl + "loginByOAuth";
	// 第三方绑定(微信、微博、QQ)
	public static String bundlingUrl = netschoolApiUrl + "bundling";
	// 验证邮箱或手机
	public static String userNameCheckUrl = netschoolApiUrl + "userNameCheck";
	// 取消绑定
	public static String bundlingCancelUrl = netschoolApiUrl + "bundlingCancel";
	// 范考边界提交
	public static String stageErrorUrl = netschoolApiUrl + "stageError";
	// 通过token获取完整的用户由信息
	public static String appStatusWapUrl = netschoolApiUrl + "appStatus2Wap";
	// 根据classid获取课程本身的信息
	public static String classInfoUrl = netschoolApiUrl + "getClassInfo";
	// 继续观看接口(获取到班级的大致信息),课程展示(课程的列表)
	public static String continueViewUrl = netschoolApiUrl + "continueView";
	// 获取个人老师信息(同老师助教的信息 没有等于0 有等大于)
	public static String myTeacherInfoUrl = netschoolApiUrl + "getMyTeacherInfo";
	// 专业课(包括学业辅导、专业口语 学业升级) 录播课 由直播课(行业口语 而且只展示单体课和优学)
	public static String majorCoursesUrl = netschoolApiUrl + "majorCoursesList";
	// 换课接口
	public static String bookingCoursesUrl = netschoolApiUrl + "bookingCoursesList";
	// 换课接口提交
	public static String submitReservationUrl = netschoolApiUrl + "submitReservation";
	// 换课接口取消
	public static String unSubmitReservationUrl = netschoolApiUrl + "unSubmitReservation";
	// 课时记录
	public static String recordDetailsUrl = netschoolApiUrl + "recordDetailsList";
	// 剩余学分
	public static String  surplusValueUrl = netschoolApiUrl + "surplusValue";
	// 个人信息修改
	public static String userProfileUpdateUrl = netschoolApiUrl + "userProfileUpdate";
	// 图片上传地址
	public static String uploadHeadImgUrl = baseUrl + "Api/AppYuFaKu/uploadHeadImg";
	/**
	 * 我的消息相关
	 */
	// 获取所有消息
	public static String messageCenterUrl = netschoolApiUrl + "mesCenter";
	// 全部忽略
	public static String dealMessageUrl = netschoolApiUrl + "dealMessage";
	// 个人地址查询
	public static String addressRescUrl = netschoolApiUrl + "addressResc";

	/**
	 * 首页相关
	 **/
	// 首页轮播图，一班直播课接口
	public static String userCoursesAliveUrl = netschoolApiUrl + "userCoursesAlive";

	// 学习报告接口 报告(已上课程)
	public static String recordListUrl = netschoolApiUrl + "recordListData";
	// 个人报告
	public static String learningReportUrl = netschoolApiUrl + "learningReport";
	// 班级报告
	public static String classReportUrl = netschoolV2ApiUrl + "classReportNew";
	// 提交权限
	public static String permitReportUrl = netschoolV2ApiUrl + "permitReport";
	/**
	 * 其它
	 **/
	// 用户退出登录
	public static String userLogoutUrl = commonApiUrl + "userLogout";
	// 用户选择获取测试号用户信息
	public static String testUserCheckUrl = commonApiUrl + "testUserCheck";


}
