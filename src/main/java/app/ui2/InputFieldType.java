/*
 * Names the kinds an input field can have, from NONE through OTP_TOKEN.
 */
package app.ui2;

public enum InputFieldType {
    NONE,
    TEXT,
    EMAIL,
    PASSWORD,
    CONFIRM_PASSWORD,
    SMS_TOKEN,
    OTP_TOKEN
}
