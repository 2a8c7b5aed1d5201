/*
 * Holds two string constants used as keys for push-registration state.
 */
package kr.co.fenlera.base.core.gcm;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
