/*
 * Defines string labels that name app pages and in-page actions, one public static field per
 * label, grouped by area. Each value is distinct. Most values equal the field name without its
 * "Page" suffix and with the first letter capitalized, but a few differ in letter case. Code
 * comparing against a label should therefore read the field rather than retype the text. The
 * fields are not final, so they are not compile-time constants: readers see the current value, and
 * reassigning one changes it everywhere.
 */
package com.valvolor.ms.config;

/**
 * 页面标签
 */
public class PageKeys {
	
	// 日历
	public static String calendarPage = "CalendarUrl";
	//测试者进入
	public static String displayTestPage = "DisplayTest";//答题卡
	//下载
	public static String downloadPage = "Download";//去下载
	//下载管理
	public static String downManagerPage = "DownManager";//下载管理
	//练习首页
	public static String lookAllTestPage = "LookAllTest";//查看全部练题
	/**
	 * The two wrong-test labels differ only by the leading "Look", so matching on a suffix or
	 * substring would confuse them.
	 */
	public static String lookWrongTestPage = "LookWrongTest";
	public static String wrongTestPage = "WrongTest";

	public static String grammarCoolPage = "GrammarCool";
	/**
	 * 个人相关
	 */
	public static String registerPage = "Register";//注册
	public static String loginPage = "Login";//登录
	public static String avatarGuestPage = "AvatarGuest";//Guest-autudent点击头像
	public static String freeGuestPage = "FreeGuest";//Guest-免费体验课程模块
	/**
	 * Guest and logged-in purchase use separate labels, so the two cases stay distinguishable.
	 */
	public static String buyGuestPage = "BuyGuest";//Guest-点击购买课程(Guest-顶部、底部购买按钮)
	public static String buyUserPage = "BuyUser";//User-点击购买课程
	/**
	 * 课程相关
	 */
	public static String teacherInfoPage = "TeacherInfo";//老师信息
	public static String deanPage = "Dean";//课程界面1
	public static String majorPage = "Major";//课程-进入专业辅导
	public static String majorNewPage = "MajorNew";//第一次进入专业辅导
	public static String majorMorePage = "MajorMore";//查看更多课程安排
	public static String classPage = "Class";//进入班级列表
	/**
	 * Shares its trailing description with oralHintClosePage, but the values differ, so the two
	 * hint-close actions stay apart.
	 */
	public static String majorHintClosePage = "MajorHintClose";//关闭第一次提示
	public static String oralPage = "Oral";//进入专业口语
	public static String oralHintClosePage = "OralHintClose";//关闭第一次提示
	public static String oralRoomPage = "OralRoom";//点击进入专业口语教室
	public static String oralSignUpPage = "OralSignUp";//进入专业口语报名系统
	public static String  oralSubscribeCancelPage = "OralSubscribeCancel";//放弃换课
	/**
	 * Carries no description. Its value is a prefix of "OralSubscribeCancel", so only an exact
	 * comparison separates the two.
	 */
	public static String  oralSubscribePage = "OralSubscribe";
	public static String  oralNewPage = "OralNew";//第一次使用专业口语
	public static String  oralMorePage = "OralMore";//专业口语中查看更多课程安排
	  
	public static String  electivePage = "Elective";//进入行业口语
	public static String  electiveHintPage = "ElectiveHint";//第一次使用行业口语
	public static String  electiveRoomPage = "ElectiveRoom";//点击进入行业口语教室
	public static String  electiveSignUpPage = "ElectiveSignUp";//进入行业口语报名系统
	public static String  electiveSubscribeCancelPage = "ElectiveSubscribeCancel";//放弃换课换课
	/**
	 * Like oralSubscribePage, its value is a prefix of the matching cancel label,
	 * "ElectiveSubscribeCancel".
	 */
	public static String  electiveSubscribePage = "ElectiveSubscribe";
	public static String  electiveNewPage = "ElectiveNew";//第一次使用行业口语
	public static String  electiveMorePage = "ElectiveMore";//行业口语中查看更多课程安排
	/**
	 * "SubscribeNew" is also the tail of "OralListSubscribeNew" and "ElectiveListSubscribeNew".
	 */
	public static String  subscribeNewPage = "SubscribeNew";//我的课程-第一次使用换课
	
	public static String  subscribeRulesPage = "SubscribeRules";//点击换课规则

	public static String  oralListHintPage = "OralListHint";//课程-换课模式第一次提示
	public static String  oralListSubscribePage = "OralListSubscribe";//点击专业口语的立即换课
	public static String  oralListSubscribeCancelPage = "OralListSubscribeCancel";//放弃换课
	public static String  oralListSubscribeNewPage = "OralListSubscribeNew";//专业口语第一次进行换课

	public static String  electiveListHintPage = "ElectiveListHint"	;//第一次进入换课模式
	public static String  electiveListSubscribePage = "ElectiveListSubscribe";//点击行业口语的立即换课
	public static String  electiveListSubscribeCancelPage = "ElectiveListSubscribeCancel";//放弃换课
	public static String  electiveListSubscribeNewPage = "ElectiveListSubscribeNew";//行业口语第一次进行换课
	 

	/**
	 * 个人相关
	 */
	public static String  weChatBindingPage = "WeChatBinding";//绑定微信
	public static String  weiboBindingPage = "WeiboBinding";//绑定微博
	public static String  qqBindingPage = "QQBinding";//绑定QQ
	/**
	 * The value uses a capital B ("WeChatUnBind"), and qqUnbindPage uses a lower-case b
	 * ("QQUnbind"). The field names do not show this, and string comparison is case-sensitive.
	 */
	public static String  weChatUnbindPage = "WeChatUnBind";//取消绑定微信
	public static String  weiboUnbindPage = "WeiboUnBind";//取消绑定微博
	public static String  qqUnbindPage = "QQUnbind";//取消绑定QQ

	public static String  aboutUsPage = "AboutUs";//关于我们
	public static String  feedbackPage = "Feedback";//教务反馈
	/**
	 * The feedback labels share the "Feedback" prefix, one each for the page, entering user
	 * feedback and confirming submission.
	 */
	public static String feedbackEnterPage = "FeedbackEnter";//在教务反馈中点击用户反馈
	public static String  feedbackSubmitPage = "FeedbackSubmit";//确认提交用户反馈

	public static String  logoutPage = "Logout";//退出登录

	/**
	 * Credit records have two labels: this one from the personal center and classCreditRecordPage
	 * from the study report.
	 */
	public static String  centerCreditRecordPage = "CenterCreditRecord";//我的中心:学分明细

	/**
	 * 课程相关
	 */
	public static String liveCalendarPage = "LiveCalendar";//课程、直播课程
	public static String liveChannelPage = "LiveChannel";//课程、课程表点击进入直播课程直播教室

	public static String classReportPage = "ClassReport";//课程、班级报告
	public static String answerReportPage = "AnswerReport";//课程、答题报告
	public static String answerPage = "Answer";//课程、回答问题
	public static String courseReviewPage = "CourseReview";//课程、课程回顾点击播放课程回顾视频

	/**
	 * 考试相关
	 */
	public static String stepPage = "Step";//考试
	/**
	 * The value is spelled "LessionTest" and must be matched as written.
	 */
	public static String lessionTestPage = "LessionTest";//正在考试
	public static String testStepPage = "TestStep";//考试完成后回到考试中心
	/**
	 * testReviewPage and testAnswerPage have the same description but distinct values,
	 * "TestReview" and "TestAnswer".
	 */
	public static String testReviewPage = "TestReview";//考试、答案解析
	public static String testAnswerPage = "TestAnswer";//考试、答案解析
	public static String testRedoPage = "TestRedo";//考试、再次测试
	/**
	 * 学习报告相关
	 */
	public static String studyReportPage = "StudyReport";//学习报告:点击课程名称查看详情
	public static String classCreditRecordPage = "ClassCreditRecord";//学习报告:点击剩余
	public static String classCreditRulePage = "ClassCreditRule";//点击课时明细剩余内容中的定义查看课时规则

	public static String phonogramPage = "Phonogram";//发音。。
	public static String myNoticePage = "MyNotice";//我的通知
	public static String myProfilePage = "MyProfile";//我的中心	
	public static String myRecommendPage = "MyRecommend";//推荐有惊喜
	/**
	 * The value starts with upper-case "AD", unlike the capitalization pattern of the other
	 * labels.
	 */
	public static String adClickPage = "ADClick";//点击广告
}
