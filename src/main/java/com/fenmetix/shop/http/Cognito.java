/*
 * Implements the app's access interface on top of a Cognito user pool, covering login, session
 * checks, sign-up and confirmation, password change, forgot and reset password, and sign-out. Each
 * operation starts an AsyncTask whose background step hands an SDK handler to the pool or to a
 * CognitoUser, and the handler's callbacks turn SDK outcomes into calls on the caller's
 * ResultCallback. Successful logins and session refreshes write the user name, access token,
 * expiry and device key through CognitoLocalDataHandler; isLoggedIn reads that state and signOut
 * clears it. Most failure paths map SDK exceptions to fixed user-facing messages and post them to
 * the main looper. forgotPassword returns a continuation that resetPassword later resumes, so
 * those two must be called in that order.
 */
package com.fenmetix.shop.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.NewPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.exceptions.CognitoInternalErrorException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException;
import com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.PasswordResetRequiredException;
import com.amazonaws.services.cognitoidentityprovider.model.SignUpResult;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException;
import com.fenmetix.core.sdk.common.ResultCallback;
import com.fenmetix.shop.AccessInterface;
import com.fenmetix.shop.messages.AccessContinuation;
import com.fenmetix.shop.messages.AccessRequest;
import com.fenmetix.shop.messages.ChangePasswordRequest;
import com.fenmetix.shop.messages.ChangePasswordResponse;
import com.fenmetix.shop.messages.CognitoCredentials;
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

import java.net.UnknownHostException;
import java.util.Map;

/**
 * Keeps no login state of its own beyond the pool; whether a user counts as logged in is decided
 * by what CognitoLocalDataHandler has stored in preferences.
 */
public class Cognito implements AccessInterface {

    /**
     * The tag is the runtime class's simple name, so a subclass would log under its own name
     * rather than "Cognito".
     */
    private final String TAG = this.getClass().getSimpleName();


    /**
     * The context is passed to CognitoLocalDataHandler for every preference read and write, and it
     * is also used once to build the pool.
     */
    private Context ctx;
    /**
     * Created once in the constructor and never replaced; every operation looks up its CognitoUser
     * through this pool.
     */
    private CognitoUserPool userPool = null;

    public Cognito(Context ctx, CognitoCredentials credentials) {
        this.ctx = ctx;

        // The pool id, client id, client secret and region all come from the credentials object,
        // so one Cognito instance is bound to exactly one pool for its whole life.
        userPool = new CognitoUserPool(ctx, credentials.getUserPoolId(), credentials.getClientId(), credentials.getClientSecret(), credentials.getRegions());
    }



    public Context getCtx() {
        return ctx;
    }

    /**
     * Replacing the context only changes which context the preference helpers use; userPool stays
     * bound to the context given to the constructor.
     */
    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public Boolean isLoggedIn() {
        // Being logged in only means that an access token string is stored; its expiry is not
        // compared here, so a stored but expired token still counts until isAuthenticated
        // refreshes it or signOut clears it.
        return CognitoLocalDataHandler.getCognitoAccessToken(this.ctx) != null;
    }

    //**START** CRUD Core operations
    @Override
    public void loginUser(final AccessRequest request, final ResultCallback<LoginResponse> callback) {
        // The email doubles as the pool user name, matching registerUser, which signs users up
        // with the email as their user name.
        Log.d(TAG, "[START] loginUser");

        // getSession is the SDK call that runs on the calling thread and invokes the handler
        // methods below as authentication proceeds, so it is placed in doInBackground; the task
        // itself returns nothing.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                final CognitoUser cognitoUser = userPool.getUser(request.getEmail());
                cognitoUser.getSession(new AuthenticationHandler() {
                                                      @Override
                                                      public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice device)
                                                      {
                                                          Log.d(TAG, "[SUCCESS] loginUser");
                                                          // On success the user name is stored first, then the
                                                          // token with its expiry, then the device key, and
                                                          // only then is the caller told; isAuthenticated
                                                          // later compares its user id against the stored
                                                          // name.
                                                          CognitoLocalDataHandler.setCognitoUserName(ctx, request.getEmail());
                                                          final String cognitoToken = cognitoUserSession.getAccessToken().getJWTToken();
                                                          // The expiry is the token's Date in epoch
                                                          // milliseconds; setCognitoAccessToken stores it as a
                                                          // decimal string.
                                                          final long cognitoTokenExpiration = cognitoUserSession.getAccessToken().getExpiration().getTime();
                                                          CognitoLocalDataHandler.setCognitoAccessToken(ctx, cognitoToken, cognitoTokenExpiration);

                                                          Log.d(TAG, "Devicekey: "  + cognitoUser.thisDevice().getDeviceKey());
                                                          CognitoLocalDataHandler.setCognitoDeviceKey(ctx, cognitoUser.thisDevice().getDeviceKey());
                                                          // This success callback runs on whichever thread the
                                                          // SDK uses for the handler; unlike onFailure it is
                                                          // not posted to the main looper.
                                                          callback.onSuccess(new LoginResponse().withAccessToken(cognitoToken).withExpirationDate(cognitoTokenExpiration));
                                                      }

                                                      @Override
                                                      public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation)
                                                      {
                                                      }

                                                      // The SDK asks for credentials here when it has no
                                                      // usable cached session for this user.
                                                      @Override
                                                      public void getAuthenticationDetails (AuthenticationContinuation
                                                                                                    authenticationContinuation, String userId){
                                                          AuthenticationDetails authenticationDetails = null;

                                                          // The email and password come straight from the
                                                          // request, and the third argument leaves out any
                                                          // extra validation data.
                                                          authenticationDetails = new AuthenticationDetails(request.getEmail(), request.getPassword(), null);

                                                          //Pass the user sign-in credentials to the continuation
                                                          authenticationContinuation.setAuthenticationDetails(authenticationDetails);

                                                          //Allow the sign-in to continue
                                                          authenticationContinuation.continueTask();
                                                      }

                                                      @Override
                                                      public void authenticationChallenge(ChallengeContinuation continuation) {
                                                          // Only the NEW_PASSWORD_REQUIRED challenge is
                                                          // answered, and it is answered by submitting the
                                                          // same password the user just logged in with as the
                                                          // new password.
                                                          if(continuation.getChallengeName().equals("NEW_PASSWORD_REQUIRED")){
                                                              NewPasswordContinuation newPasswordContinuation = (NewPasswordContinuation) continuation;
                                                              newPasswordContinuation.setPassword(request.getPassword());
                                                              newPasswordContinuation.continueTask();
                                                          }
                                                      }

                                                      @Override
                                             public void onFailure(final Exception e) {
                                                          Log.d(TAG, "[ERROR] loginUser: " + e.toString());
                                                          // The mapping runs on the main looper so the
                                                          // callback can update the UI; the checks run in
                                                          // order, so the first matching exception type
                                                          // decides the message.
                                                          new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                 /* Error callback */
                                                                  Log.d(TAG, e.getMessage());

                                                                  // An internal error counts as bad credentials only
                                                                  // when its message is exactly "Failed to
                                                                  // authenticate user"; any other internal error falls
                                                                  // through to the generic service message.
                                                                  if (e instanceof CognitoInternalErrorException && e.getMessage().equals("Failed to authenticate user")) {
                                                                      callback.onError(new Exception("Invalid username or password (min 6 characters)"));
                                                                  }else if (e instanceof NotAuthorizedException) {
                                                                      callback.onError(new Exception("Invalid username or password (min 6 characters)"));
                                                                  }else if (e instanceof UserNotFoundException) {
                                                                      callback.onError(new Exception("This user is not registered yet"));
                                                                  }else if (e instanceof InvalidParameterException) {
                                                                      callback.onError(new Exception("Invalid username or password (min 6 characters)"));
                                                                  }else if(e instanceof UserNotConfirmedException){
                                                                      // An unconfirmed user gets a message telling the
                                                                      // caller that the confirmation step, handled by
                                                                      // confirmUser, is still needed.
                                                                      callback.onError(new Exception("Confirmation Code required"));
                                                                  }else if (e instanceof UnknownHostException) {
                                                                      callback.onError(new Exception("Please check your internet connection"));
                                                                  }else if(e instanceof PasswordResetRequiredException){
                                                                      callback.onError(new Exception("A password reset is required"));
                                                                  }else {
                                                                      // Any exception type not listed above, including
                                                                      // ones whose message differs from the expected text,
                                                                      // ends up with the generic service message.
                                                                      callback.onError(new Exception("Service is currently not available. Please try again later"));
                                                                  }
                                                              }

                                                          });
                                                      }
                                                  });

                return null;
            }
        }.execute();

    }

    @Override
    public void isAuthenticated(final IsAuthenticatedRequest request, final ResultCallback<IsAuthenticatedResponse> callback) {
        // Checks whether the SDK can produce a session for the given user without asking for
        // credentials, and refreshes the stored token when it can.
        Log.d(TAG, "[START] isAuthenticated");

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                final CognitoUser cognitoUser = userPool.getUser(request.getUserId());
                // Credentials are never supplied here, so getSession succeeds only from a cached
                // or refreshable session; every path that would need user input instead reports
                // "Login required".
                cognitoUser.getSession(new AuthenticationHandler() {
                    @Override
                    public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice device)
                    {
                        Log.d(TAG, "[SUCCESS] isAuthenticated");
                        //Return new Token
                        if(request.getUserId().equals(CognitoLocalDataHandler.getCognitoUserName(ctx))) {
                            final String cognitoToken = cognitoUserSession.getAccessToken().getJWTToken();
                            final long cognitoTokenExpiration = cognitoUserSession.getAccessToken().getExpiration().getTime();
                            // The refreshed token and its expiry overwrite what login stored, so
                            // isLoggedIn and later reads see the new values.
                            CognitoLocalDataHandler.setCognitoAccessToken(ctx, cognitoToken, cognitoTokenExpiration);

                            IsAuthenticatedResponse response = new IsAuthenticatedResponse().withToken(cognitoToken).withExpirationDate(cognitoTokenExpiration);
                            // Callbacks in this method are called directly on the SDK's handler
                            // thread rather than posted to the main looper.
                            callback.onSuccess(response);
                        }else{
                            callback.onError(new Exception("Login required"));
                        }

                    }

                    @Override
                    public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String username)
                    {

                        // The continuation is left unresumed because asking the user for a
                        // password is not part of this check.
                        callback.onError(new Exception("Login required"));
                    }

                    @Override
                    public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation)
                    {
                        callback.onError(new Exception("Login required"));
                    }

                    @Override
                    public void authenticationChallenge(ChallengeContinuation continuation) {
                        callback.onError(new Exception("Login required"));
                    }

                    @Override
                    public void onFailure(Exception e)
                    {
                        Log.d(TAG, e.getMessage());
                        // Every failure, whatever its type, is reported with the same "Login
                        // required" text; the original message only goes to the log.
                        callback.onError(new Exception("Login required"));

                    }


                });


                return null;
            }
        }.execute();

    }



    /**
     * Resends the sign-up confirmation code after confirmUser sees an expired code. Even a
     * successful resend is reported through onError, with a message telling the user a new code is
     * on its way; a failed resend gives the generic service message. The callback is untyped
     * because it receives the typed callback from confirmUser.
     */
    private void resentRegistrationConfirmationCode(final CognitoUser cognitoUser, final ResultCallback callback) {
        cognitoUser.resendConfirmationCodeInBackground(new VerificationHandler() {
            @Override
            public void onSuccess(CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {
                callback.onError(new Exception("Confirmation Code expired. A new one will be sent to your email"));

            }

            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, e.getMessage());
                callback.onError(new Exception("Service is currently not available. Please try again later"));
            }
        });
    }

    @Override
    public void confirmUser(final ConfirmUserRequest request, final ResultCallback<ConfirmUserResponse> callback) {
        Log.d(TAG, "[START] confirmUser");

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                final CognitoUser cognitoUser = userPool.getUser(request.getUserId());
                // The code is checked against the user named in the request; passing true sets the
                // SDK's forced-alias-creation flag for this confirmation.
                cognitoUser.confirmSignUpInBackground(request.getConfirmationCode(), true, new GenericHandler() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "[SUCCESS] confirmUser");
                        // Success is posted to the main looper with an empty ConfirmUserResponse.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {

                                /* Success callback */
                                callback.onSuccess(new ConfirmUserResponse());
                            }
                        });

                    }

                    @Override
                    public void onFailure(final Exception exception) {
                        Log.d(TAG, "[ERROR] confirmUser");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {

                                /* Error callback */
                                Log.d(TAG, exception.getMessage());
                                // A wrong code, an expired code, a missing network and everything
                                // else each take their own branch; the expired-code branch gives
                                // no answer here and leaves the reply to
                                // resentRegistrationConfirmationCode.
                                if (CodeMismatchException.class.isInstance(exception)) {
                                    callback.onError(new Exception("Wrong confirmation code entered"));
                                }else if (ExpiredCodeException.class.isInstance(exception)) {
                                    // The same CognitoUser and callback are passed on, so the
                                    // caller's single reply comes later from the resend handler.
                                    resentRegistrationConfirmationCode(cognitoUser, callback);
                                }else if (UnknownHostException.class.isInstance(exception)) {
                                    callback.onError(new Exception("Please check your internet connection"));
                                }else {

                                    callback.onError(new Exception("Service is currently not available. Please try again later"));
                                }
                            }
                        });
                    }
                });
                return null;
            }
        }.execute();


    }

    @Override
    public void getUserDetails(final GetUserDetailsRequest request, final ResultCallback<GetUserDetailsResponse> callback) {
        Log.d(TAG, "[START] getUserDetails");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                // The user is looked up by the request's email, and getDetails fetches that user's
                // attributes from the pool.
                userPool.getUser(request.getEmail()).getDetails(new GetDetailsHandler() {
                    @Override
                    public void onSuccess(CognitoUserDetails details) {
                            Log.d(TAG, "[SUCCESS] getUserDetails");


                        // The attribute map is keyed by attribute name, for example "email" as set
                        // in registerUser, and is passed unchanged into the response.
                        Map<String,String> attributes = details.getAttributes().getAttributes();
                            final GetUserDetailsResponse response = new GetUserDetailsResponse().withUserAttributes(attributes);




                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {

                                /* Success callback */
                                callback.onSuccess(response);
                            }
                        });

                    }

                    @Override
                    public void onFailure(final Exception exception) {
                        Log.d(TAG, exception.getMessage());

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override

                            public void run() {


                            /* Error callback */
                                if (exception instanceof UnknownHostException) {
                                    callback.onError(new Exception("Please check your internet connection"));
                                }else {
                                    callback.onError(new Exception("Service is currently not available. Please try again later"));
                                }
                            }

                        });
                    }
                });

                return null;
            }
        }.execute();

    }

    @Override
    public void registerUser(final AccessRequest request, final ResultCallback<RegisterResponse> callback) {
        Log.d(TAG, "[START] registerUser");

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                // The email serves both as the user name and as the "email" attribute, so for
                // users registered here both hold the same string.
                final String username = request.getEmail();
                final CognitoUserAttributes userAttributes = new CognitoUserAttributes();

                userAttributes.addAttribute("email",request.getEmail());


                // No validation data is sent; the handler reports the outcome asynchronously on
                // the SDK's own thread.
                userPool.signUpInBackground(username, request.getPassword(), userAttributes, null, new SignUpHandler() {
                    @Override
                    public void onSuccess(CognitoUser cognitoUser, SignUpResult signUpResult) {
                        Log.d(TAG, "[SUCCESS] registerUser");
                        // Success is posted to the main looper as an empty RegisterResponse; the
                        // signUpResult is not inspected.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {

                                /* Success callback */
                                callback.onSuccess(new RegisterResponse());
                            }
                        });

                    }

                    @Override
                    public void onFailure(final Exception exception) {
                        Log.d(TAG, exception.getMessage());
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {


                                /* Error callback */
                                if (exception instanceof InvalidParameterException) {
                                    callback.onError(new Exception("Invalid username or password (min 6 characters)"));
                                }else if (exception instanceof UsernameExistsException) {
                                    // When the user name is taken, the code asks for the
                                    // confirmation code to be sent again instead of failing. A
                                    // successful resend is reported as success through
                                    // RegisterResponse.withConfirmationResent(); if the resend is
                                    // rejected with InvalidParameterException, the caller gets
                                    // "User already exists". These nested callbacks are not posted
                                    // to the main looper.
                                    CognitoUser cognitoUser = userPool.getUser(username);
                                    cognitoUser.resendConfirmationCodeInBackground(new VerificationHandler() {
                                        @Override
                                        public void onSuccess(CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {
                                            callback.onSuccess(RegisterResponse.withConfirmationResent());
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            Log.d(TAG, e.getMessage());
                                            if (e instanceof UnknownHostException) {
                                                callback.onError(new Exception("Please check your internet connection"));
                                            }else if (e instanceof InvalidParameterException) {
                                                callback.onError(new Exception("User already exists"));
                                            }else {
                                                callback.onError(new Exception("Service is currently not available. Please try again later"));
                                            }

                                        }
                                    });
                                }else if (exception instanceof UnknownHostException) {
                                    callback.onError(new Exception("Please check your internet connection"));
                                }else {
                                    callback.onError(new Exception("Service is currently not available. Please try again later"));
                                }

                            }
                        });
                    }
                });

                return null;
            }
        }.execute();

    }

    @Override
    public void changePassword(final ChangePasswordRequest request, final ResultCallback<ChangePasswordResponse> callback) {

        Log.d(TAG, "[START] changePassword");

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                // The change applies to the pool's current user, the one the SDK last
                // authenticated, not to any user named in the request; the request supplies only
                // the old and new passwords.
                userPool.getCurrentUser().changePassword(request.getOldPassword(), request.getNewPassword(), new GenericHandler() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "[SUCCESS] changePassword");

                        // Success is posted to the main looper with an empty
                        // ChangePasswordResponse.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {


                                /* Success callback */
                                callback.onSuccess(new ChangePasswordResponse());

                            }
                        });

                    }

                    @Override
                    public void onFailure(final Exception exception) {
                        Log.d(TAG, exception.getMessage());
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {


                                /* Error callback */
                                if (exception instanceof InvalidParameterException) {
                                    callback.onError(new Exception("Invalid username or password (min 6 characters)"));
                                }else if (exception instanceof NotAuthorizedException) {
                                    callback.onError(new Exception("Invalid username or password (min 6 characters)"));
                                }else if (exception instanceof UnknownHostException) {
                                    callback.onError(new Exception("Please check your internet connection"));
                                }else {
                                    callback.onError(new Exception("Service is currently not available. Please try again later"));
                                }

                            }
                        });
                    }
                });

                return null;
            }
        }.execute();

    }

    @Override
    public void forgotPassword(final ForgotPasswordRequest request, final ResultCallback<ForgotPasswordResponse> callback) {

        Log.d(TAG, "[START] forgotPassword");
        // The user is resolved on the calling thread before the task starts; forgotPassword is the
        // SDK call that runs on the current thread, so it is placed in doInBackground.
        final CognitoUser cognitoUser = userPool.getUser(request.getUserId());
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                // The handler given here stays attached to the whole flow; when resetPassword
                // resumes the continuation, the outcome of the reset comes back through this same
                // handler.
                cognitoUser.forgotPassword(new ForgotPasswordHandler() {
                    @Override
                    public void onSuccess() {
                        // This success fires after the new password has been accepted and carries
                        // no continuation, so the caller can tell it apart from the earlier code
                        // request.
                        Log.d(TAG, "[SUCCESS] forgotPassword");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {


                                /* Success callback */
                                callback.onSuccess(new ForgotPasswordResponse());

                            }
                        });
                    }

                    @Override
                    public void getResetCode(final ForgotPasswordContinuation continuation) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {


                                /* Success callback */
                                AccessContinuation accessConitnuation = new AccessContinuation(continuation);
                                ForgotPasswordResponse response = new ForgotPasswordResponse().withAccessContinuation(accessConitnuation);
                                callback.onSuccess(response);

                            }
                        });
                    }

                    @Override
                    public void onFailure(final Exception exception) {
                        Log.d(TAG, "[ERROR] forgotPassword");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {

                                /* Error callback */
                                Log.d(TAG, exception.getMessage());
                                // These failures can come from the code request or from the later
                                // reset, which is why code mismatch and expired code are handled
                                // here too.
                                if (exception instanceof InvalidParameterException) {
                                    callback.onError(new Exception("Invalid username or password (min 6 characters)"));
                                }else if (exception instanceof UserNotFoundException) {
                                    callback.onError(new Exception("This user is not registered yet"));
                                }else if (exception instanceof CodeMismatchException) {
                                    callback.onError(new Exception("Wrong confirmation code entered"));
                                }else if (exception instanceof ExpiredCodeException) {
                                    // An expired code restarts the whole flow with the same
                                    // request and callback, so a fresh getResetCode success
                                    // follows later. The error is reported right away, so the
                                    // caller receives this error before the new continuation.
                                    forgotPassword(request, callback);
                                    callback.onError(new Exception("Confirmation Code expired. A new one will be sent to your email"));
                                }else if (exception instanceof UnknownHostException) {
                                    callback.onError(new Exception("Please check your internet connection"));
                                }else {

                                    callback.onError(new Exception("Service is currently not available. Please try again later"));
                                }
                            }
                        });
                    }
                });


                return null;
            }
        }.execute();

    }

    @Override
    public void resetPassword(final ResetPasswordRequest request){

        // Resumes the continuation obtained from forgotPassword with the new password and recovery
        // code; resuming it makes a network call, so it runs off the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                request.getContinuation().setPassword(request.getNewPassword());
                request.getContinuation().setVerificationCode(request.getRecoveryCode());
                // No callback is taken here; the result arrives on the callback originally given
                // to forgotPassword.
                request.getContinuation().continueTask();

                return null;
            }
        }.execute();

    }

    @Override
    public void signOut(){
          // The SDK's current user is signed out first, and then every locally stored value is
          // removed.
          if (userPool != null){
            userPool.getCurrentUser().signOut();
        }
        // Clearing the preferences removes the access token and user name, so isLoggedIn returns
        // false afterwards and isAuthenticated reports "Login required" for any user id.
        CognitoLocalDataHandler.cleanUpForLogout(this.ctx);
    }


        //**END** CRUD Core operations

}
