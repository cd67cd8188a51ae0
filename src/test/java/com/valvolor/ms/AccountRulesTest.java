/*
 * Tests the static input checks in UseString and Tool and the answer parsers in RegisterJson and
 * GetLoginData by feeding them literal strings and JSON bodies. Parsing a successful login answer
 * writes the user's id, password and openids into MyDB's static fields, and the login test reads
 * those fields back to check them.
 */
package com.valvolor.ms;

import static org.junit.Assert.*;

import com.valvolor.ms.config.MyDB;
import com.valvolor.ms.datahandler.GetLoginData;
import com.valvolor.ms.datahandler.RegisterJson;
import com.valvolor.ms.util.Tool;
import com.valvolor.ms.util.UseString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input checks and answer parsing that login, register and password reset rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() {
        // Runs before every test; the later check that MyDB.userId is "" after two failed logins
        // relies on the state this call leaves.
        TestSupport.freshStart();
    }

    @Test
    public void phoneAndPasswordChecks() {
        assertTrue(UseString.isPhoneNumber("13800000001"));
        assertTrue(UseString.isPhoneNumber("19912345678"));
        // A number starting 12 fails while 138 and 199 pass, so more than the leading 1 is
        // checked; ten digits, twelve digits and a letter also fail.
        assertFalse(UseString.isPhoneNumber("12800000001"));
        assertFalse(UseString.isPhoneNumber("1380000000"));
        assertFalse(UseString.isPhoneNumber("138000000012"));
        assertFalse(UseString.isPhoneNumber("1380000000a"));
        assertFalse(Tool.isPhone(null));
        assertTrue(UseString.isValidPassword("Abc123!@#"));
        // A space or a non-ASCII letter makes a password invalid, while punctuation such as !@# is
        // allowed.
        assertFalse(UseString.isValidPassword("abc 123"));
        assertFalse(UseString.isValidPassword("密码abc"));
    }

    @Test
    public void nicknameChecks() {
        // Hyphens and Chinese letters are allowed, while an underscore, a space and full-width
        // Latin letters all count as special characters.
        assertFalse(Tool.containsSpecialCharacters("xiao-ming01"));
        assertFalse(Tool.containsSpecialCharacters("小明ab"));
        assertTrue(Tool.containsSpecialCharacters("xiao_ming"));
        assertTrue(Tool.containsSpecialCharacters("xiao ming"));
        assertTrue(Tool.containsSpecialCharacters("ｘｉａｏ"));
        // Each Chinese character counts 2 and every other character 1: "ab中" is 1+1+2 = 4, ten
        // Chinese characters give 20, and "a-b" gives 3.
        assertEquals(4, Tool.getChineseLength("ab中"));
        assertEquals(20, Tool.getChineseLength("一二三四五六七八九十"));
        assertEquals(3, Tool.getChineseLength("a-b"));
        assertFalse(Tool.isStringEnable(" \t"));
        assertFalse(Tool.isStringEnable(null));
        assertTrue(Tool.isStringEnable(" a "));
    }

    @Test
    public void registerStatusCodesGiveMessages() {
        // Index i holds the message for status i; slot 0 is never read because the loop starts at
        // 1, and statuses 1 and 7 both map to 成功.
        String[] messages = {null, "成功", "验证码错误", "手机已注册", "注册失败", "用户名已存在", "用户名不合法", "成功", "绑定失败"};
        for (int status = 1; status < messages.length; status++) {
            assertEquals(messages[status], RegisterJson.sendAuthCode("{\"status\":" + status + "}"));
            assertEquals(status, RegisterJson.sendRegister("{\"status\":" + status + "}"));
        }
        // An unknown status such as 9 and a body that is not JSON both fall back to 注册失败; a JSON
        // body with no status makes sendRegister return 2, the wrong-code value.
        assertEquals("注册失败", RegisterJson.sendAuthCode("{\"status\":9}"));
        assertEquals("注册失败", RegisterJson.sendAuthCode("<html>"));
        assertEquals(2, RegisterJson.sendRegister("{}"));
    }

    @Test
    public void loginAnswersGiveUidOrMessage() {
        // A false status and a true status with code 0 both return the server's message unchanged,
        // and neither one, nor the HTML body, sets MyDB.userId.
        assertEquals("密码错误", GetLoginData.sendLogin("{\"status\":false,\"message\":\"密码错误\"}"));
        assertEquals("已绑定", GetLoginData.sendLogin("{\"status\":true,\"code\":0,\"message\":\"已绑定\",\"data\":{\"uid\":\"9\"}}"));
        assertEquals("登录失败!", GetLoginData.sendLogin("<html>"));
        assertEquals("", MyDB.userId);
        // Only status true with code 1 returns "y" and copies uid, password and the openids into
        // MyDB; coursesAlive 1 leaves noLiveCourses false.
        assertEquals("y", GetLoginData.sendLogin("{\"status\":true,\"code\":1,\"coursesAlive\":1,\"data\":{\"uid\":\"7\","
                + "\"password\":\"t\",\"wxOpenid\":\"w\",\"qqOpenid\":\"q\",\"wbOpenid\":\"\"}}"));
        assertEquals("7", MyDB.userId);
        assertEquals("t", MyDB.userPassword);
        assertEquals("q", MyDB.qqOpenid);
        assertFalse(MyDB.noLiveCourses);
        // Third-party answers are read by ret and status: status 0 and a missing status both give
        // 0, while getLoginInAuth with status 1 stores the uid as a normal login does.
        assertEquals(0, GetLoginData.getLoginStatueByOther("{\"ret\":1,\"status\":0}"));
        assertEquals(0, GetLoginData.getLoginStatueByOther("{\"ret\":1}"));
        assertEquals("y", GetLoginData.getLoginInAuth("{\"ret\":1,\"status\":1,\"data\":{\"uid\":\"8\"}}"));
        assertEquals("8", MyDB.userId);
    }
}
