/*
 * Validates typed login fields with whole-string regular expressions: a mainland phone number and
 * the password character set.
 */
package com.valvolor.ms.util;

/**
 * Checks for what users type in the login and registration forms.
 */
public class UseString {

    /**
     * A mainland mobile number: 11 digits, "1" then 3 to 9, e.g. "13800138000".
     */
    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole text, so spaces, a "+86" prefix or a 12th digit fail; the
        // argument must not be null.
        return phone.matches("1[3-9]\\d{9}");
    }

    /**
     * A password of digits, letters and common symbols: printable ASCII without spaces.
     */
    public static boolean isValidPassword(String password) {
        // The range 0x21 to 0x7e leaves out space and every non-ASCII character; at least one
        // character is needed, but there is no length rule.
        return password.matches("[\\x21-\\x7e]+");
    }
}
