/*
 * Keeps one CNUser, read from disk when the controller is first created, and routes account
 * actions through GarreroConnectionController with that user or its credentials. Setters write
 * into the credentials. Each network call first clears the previous call's errors, so the error
 * getters afterwards describe only the latest call. The controller is obtained through
 * getInstance, and deserialization also resolves to that instance, so a deserialized copy is
 * replaced by it.
 */
package com.garrero.jimmysbackyardbbq.controller.app;

import com.garrero.jimmysbackyardbbq.controller.network.GarreroConnectionController;
import com.garrero.jimmysbackyardbbq.model.CNLoginCredentials;
import com.garrero.jimmysbackyardbbq.model.CNRestaurant;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.model.ForgotPassword;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;

import java.io.Serializable;

/**
 * Holds the app's one user (kept on disk by CNUser itself) and joins its credentials to the
 * account calls of the ordering API. Serializable because the account screens hand it back as a
 * result extra; it deserializes to the one instance.
 */
public class AppCredentialsController implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Created on the first getInstance call and held in this static field afterwards.
     */
    private static AppCredentialsController instance = null;

    /**
     * Transient, so the user is not written when the controller is serialized; readResolve hands
     * back the live instance, which already holds it.
     */
    private final transient CNUser user = new CNUser();

    /** Starts with the saved user, so calls made before the start's login carry the saved session. */
    private AppCredentialsController() {
        user.loadFromDisk();
    }

    public static AppCredentialsController getInstance() {
        if (instance == null)
            instance = new AppCredentialsController();

        return instance;
    }

    /**
     * Replaces each deserialized object with the singleton, so a screen that reads the controller
     * back from an extra shares state with the rest of the app.
     */
    private Object readResolve() {
        return getInstance();
    }

    public CNUser getUser() {
        return user;
    }

    private CNLoginCredentials getCredentials() {
        return user.getCredentials();
    }

    public boolean isLoggedIn() {
        return getCredentials().isLoggedIn();
    }

    /**
     * Forgets the session and the account data (the email stays for the next login).
     */
    public void reset() {
        // Clears the credentials before the user's data. Nothing is written to disk here; logout
        // is the variant that saves afterwards.
        getCredentials().reset();
        user.resetData();
    }

    public void logout() {
        reset();
        user.saveToDisk();
    }

    //----------------------------------------------------------------------------------------------
    // Credentials

    public void setEmail(String email) {
        getCredentials().setUsername(email);
    }

    public void setPassword(String password) {
        getCredentials().setPassword(password);
    }

    public void setFirstName(String firstName) {
        getCredentials().setFirstName(firstName);
    }

    public void setLastName(String lastName) {
        getCredentials().setLastName(lastName);
    }

    public void setIsOptOut(boolean isOptOut) {
        // Opt-out is stored in both the credentials and the user, so the two copies agree.
        getCredentials().setIsOptOut(isOptOut);
        user.setIsOptOut(isOptOut);
    }

    public String getUsername() {
        return getCredentials().getUsername();
    }

    public String getFacebookId() {
        return getCredentials().getFacebookId();
    }

    //----------------------------------------------------------------------------------------------
    // Account calls

    public void login(OnTaskCompleted callback) {
        // Errors are cleared before the request, so the error getters report only this call's
        // result.
        getCredentials().resetErrors();
        GarreroConnectionController.getInstance().login(user, callback);
    }

    public void createUser(final OnTaskCompleted callback) {
        getCredentials().resetErrors();
        // Wraps the caller's callback: only on success is the account marked as new, and that
        // happens before onSuccess is forwarded. Failure and completion pass through unchanged.
        GarreroConnectionController.getInstance().createUser(user, new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                getCredentials().setIsNewUser(true);
                callback.onSuccess();
            }

            @Override
            public void onFail(FailureReason failureReason) {
                callback.onFail(failureReason);
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    public void updateUser(OnTaskCompleted callback) {
        getCredentials().resetErrors();
        GarreroConnectionController.getInstance().updateUser(user, callback);
    }

    public void forgotPassword(String email, OnTaskCompleted callback) {
        getCredentials().resetErrors();
        GarreroConnectionController.getInstance().forgotPassword(email, getCredentials(), callback);
    }

    public void prepareForResetPassword(ForgotPassword forgotPassword) {
        // resetPassword sends the credentials as this method set them up, so call this first;
        // releaseForgotPassword clears that state afterwards.
        getCredentials().setupForForgotPassword(forgotPassword);
    }

    public void resetPassword(OnTaskCompleted callback) {
        getCredentials().resetErrors();
        GarreroConnectionController.getInstance().resetPassword(getCredentials(), callback);
    }

    public void releaseForgotPassword() {
        getCredentials().clearForgotPassword();
    }

    /**
     * Checks the selected address against the selected restaurant's delivery area; an address out
     * of range is a validation error.
     */
    public void validateChosenAddress(OnTaskCompleted callback) {
        final CNRestaurant restaurant = AppDataController.getInstance().getSelectedRestaurant();
        final CNUserAddress address = user.getSelectedAddress();

        // Without a selected restaurant or address, no request is made. The callback gets
        // SERVER_SIDE_VALIDATION_ERROR and then onComplete right away, on the calling thread.
        if (restaurant == null || address == null) {
            callback.onFail(FailureReason.SERVER_SIDE_VALIDATION_ERROR);
            callback.onComplete();
            return;
        }
        // The restaurant id, the address and the session token go with the request.
        GarreroConnectionController.getInstance().validateAddress(restaurant.getId(), address,
                getCredentials().getToken(), callback);
    }

    public void postDeviceToken(String deviceToken) {
        GarreroConnectionController.getInstance().postDeviceToken(getCredentials().getToken(), deviceToken);
    }

    //----------------------------------------------------------------------------------------------
    // Addresses

    public void invalidateAddresses() {
        user.invalidateAddresses();
    }

    public boolean hasDeliveryAddress() {
        // True when the user holds at least one address; an empty array gives false.
        return user.getAddresses().length > 0;
    }

    //----------------------------------------------------------------------------------------------
    // Errors of the last account call

    public boolean hasPasswordError() {
        // hasText treats null and "" alike, so a missing message and an empty one both count as no
        // error.
        return hasText(getCredentials().getPasswordErrorMessage());
    }

    public String getPasswordError() {
        return getCredentials().getPasswordErrorMessage();
    }

    public boolean hasEmailError() {
        return hasText(getCredentials().getUsernameErrorMessage());
    }

    public String getUsernameError() {
        return getCredentials().getUsernameErrorMessage();
    }

    public String getNameError() {
        return getCredentials().getNameErrorMessage();
    }

    public boolean hasFacebookError() {
        return hasText(getCredentials().getFacebookErrorMessage());
    }

    public String getFacebookError() {
        return getCredentials().getFacebookErrorMessage();
    }

    public boolean hasGoogleError() {
        return hasText(getCredentials().getGoogleErrorMessage());
    }

    public String getGoogleError() {
        return getCredentials().getGoogleErrorMessage();
    }

    public boolean hasVerifyError() {
        return hasText(getCredentials().getVerifyError());
    }

    public String getVerifyError() {
        return getCredentials().getVerifyError();
    }

    public String getFullErrorMessage() {
        // The combined message from the last account call, unlike the per-field getters above.
        return getCredentials().getErrorMessage();
    }

    private static boolean hasText(String text) {
        return text != null && text.length() > 0;
    }
}
