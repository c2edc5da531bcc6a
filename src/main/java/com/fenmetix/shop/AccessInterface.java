package com.fenmetix.shop;

import com.fenmetix.core.sdk.common.ResultCallback;
import com.fenmetix.shop.messages.AccessRequest;
import com.fenmetix.shop.messages.ChangePasswordRequest;
import com.fenmetix.shop.messages.ChangePasswordResponse;
import com.fenmetix.shop.messages.ConfirmUserRequest;
import com.fenmetix.shop.messages.ConfirmUserResponse;
import com.fenmetix.shop.messages.ForgotPasswordRequest;
import com.fenmetix.shop.messages.ForgotPasswordResponse;
import com.fenmetix.shop.messages.GetUserDetailsRequest;
import com.fenmetix.shop.messages.GetUserDetailsResponse;
import com.fenmetix.shop.messages.IsAuthenticatedRequest;
import com.fenmetix.shop.messages.IsAuthenticatedResponse;
import com.fenmetix.shop.messages.LoginResponse;
import com.fenmetix.shop.messages.RegisterResponse;
import com.fenmetix.shop.messages.ResetPasswordRequest;

/**
 * Account access operations: registration, confirmation, login, sign-out and password recovery,
 * reset and change, plus user details and authentication checks. Most results arrive
 * asynchronously through a ResultCallback. signOut and resetPassword take no callback, so their
 * caller learns no outcome from the call itself. isLoggedIn answers at once with a boxed Boolean.
 */
public interface AccessInterface {

    /**
     * Registers a new user from the request's input data; the result arrives through the callback,
     * not a return value. A registered user is then confirmed through confirmUser. The request
     * type is the same AccessRequest that loginUser takes, so the two calls share their input
     * fields.
     */
    void registerUser(final AccessRequest accessRequest,
                      final ResultCallback<RegisterResponse> registerResponseCallback);

    /**
     * Confirm a newly registered user
     *
     * @param confirmUserRequest       Object containing the user input data
     * @param confirmUserResultCallback Interface containing callback methods for a successful or
     *                                 failed confirmation
     */
    void confirmUser(final ConfirmUserRequest confirmUserRequest,
                     final ResultCallback<ConfirmUserResponse> confirmUserResultCallback);

    /**
     * @param getUserDetailsRequest          Object containing the user input data
     * @param getUserDetailsResultCallback   Interface containing callback methods for a
     *                                       successful or failed user account retrieval
     */
    void getUserDetails(final GetUserDetailsRequest getUserDetailsRequest,
                        final ResultCallback<GetUserDetailsResponse> getUserDetailsResultCallback);

    /**
     * @param isAuthenticatedRequest          Object containing the user input data
     * @param isAuthenticatedResultCallback   Interface containing callback methods for a
     *                                        successful or failed isAuthenticated
     */
    void isAuthenticated(final IsAuthenticatedRequest isAuthenticatedRequest,
                         final ResultCallback<IsAuthenticatedResponse> isAuthenticatedResultCallback);
    /**
     * Login a user.
     *
     * @param accessRequest       Object containing the user input data
     * @param loginResultCallback Interface containing callback methods for a successful or
     *                            failed login
     */
    void loginUser(final AccessRequest accessRequest,
                   ResultCallback<LoginResponse> loginResultCallback);

    /**
     * Logout a user.
     */
    void signOut();

    /**
     * Trigger a password recovery action which sends a forgot password request.
     *
     * @param forgotPasswordRequest             Object containing the user input data
     * @param forgotPasswordResultCallback Interface containing callback methods for a successful or
     *                                 failed password recovery request
     */
    void forgotPassword(final ForgotPasswordRequest forgotPasswordRequest,
                        final ResultCallback<ForgotPasswordResponse> forgotPasswordResultCallback);

    /**
     * Reset the password of a user.
     *
     * @param resetPasswordRequest             Object containing the user input data
     */
    void resetPassword(final ResetPasswordRequest resetPasswordRequest);

    /**
     * @param changePasswordRequest       Object containing the user input data
     * @param changePasswordResultCallback Interface containing callback methods for a successful or
     *                                    failed change password request
     */
    void changePassword(final ChangePasswordRequest changePasswordRequest,
                         final ResultCallback<ChangePasswordResponse> changePasswordResultCallback);

    /**
     * Checks if a user is already logged in.
     *
     * @return whether a user is logged in
     */
    Boolean isLoggedIn();

}
