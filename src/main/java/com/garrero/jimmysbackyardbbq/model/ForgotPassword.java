package com.garrero.jimmysbackyardbbq.model;

/*
 * What a user enters to reset a forgotten password: the email, the code that was sent and the new password twice.
 *
 */
public class ForgotPassword {

    private String email;
    private String newPassword;
    private String confirmPassword;
    private String passwordCode;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getPasswordCode() {
        return passwordCode;
    }

    public void setPasswordCode(String passwordCode) {
        this.passwordCode = passwordCode;
    }
}
