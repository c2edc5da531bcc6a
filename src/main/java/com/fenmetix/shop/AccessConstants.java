/*
 * Holds fixed, user-facing message texts for the account flows. These cover registration,
 * confirmation codes, login, password recovery and change, access-token renewal, and connectivity
 * or service outages. Every member is a public static final String, so the class keeps no state
 * and has no behaviour.
 */
package com.fenmetix.shop;

/**
 * Each field is a compile-time constant String, so the Java compiler copies its value into every
 * class that reads it. Editing a text therefore means recompiling those classes as well.
 */
public class AccessConstants {
    /**
     * The text states a six-character minimum, so keep it matching whatever length rule leads to
     * this message being shown.
     */
    public static final String INVALID_PARAMETERS = "Invalid username or password (min 6 characters)";
    public static final String USERNAME_EXISTS = "User already exists";
    public static final String WRONG_CONFIRMATION_CODE = "Wrong confirmation code entered";
    public static final String CONFIRMATION_OK = "User was confirmed successfully";
    public static final String REGISTRATION_SUCCESS = "User was registered successfully. Check your e-mails for the confirmation code";
    public static final String REGISTRATION_FAILURE = "User not registered";
    public static final String CONFIRMATION_CODE_EXPIRED_NEW_SENT = "Confirmation Code expired. A new one will be sent to your email";
    public static final String WRONG_CREDENTIALS = "Wrong username or password";
    public static final String CONFIRMATION_CODE_REQUIRED = "Confirmation Code required";
    public static final String LOGIN_REQUIRED = "Login required";
    public static final String RECOVERY_CODE_SENT = "Recovery Code was sent to your email!";
    public static final String PASSWORD_RESET_SUCCESS = "Password was reset successfully";
    public static final String USER_NOT_REGISTERED = "This user is not registered yet";
    public static final String JWT_TOKEN_ERROR = "JWT Access Token is null";
    public static final String RENEW_ACCESS_TOKEN_ERROR = "Error: Renewing Cognito AccessToken";
    public static final String RENEW_ACCESS_TOKEN_REQUIRED = "Renew Access Token";
    public static final String BAD_INTERNET = "Please check your internet connection";
    public static final String SERVICE_NOT_AVAILABLE = "Service is currently not available. Please try again later";
    public static final String PASSWORD_RESET_REQUIRED = "A password reset is required";
    public static final String PASSWORD_CHANGE_SUCCESS = "Password was changed successfully";
}
