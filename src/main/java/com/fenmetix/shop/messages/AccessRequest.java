/*
 * Login credentials message whose setters normalize input, trimming and lower-casing the email but
 * only trimming the password; the with methods chain through the same setters.
 */
package com.fenmetix.shop.messages;

import com.fenmetix.app.shop.sdk.messages.Message;

public class AccessRequest extends Message {
    private  String email;

    private  String password;

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setEmail(String email) {
        this.email = (email != null) ? email.trim().toLowerCase() : email;
    }

    public void setPassword(String password) {
        this.password = (password != null) ? password.trim() : password;
    }

    public AccessRequest withEmail(String email){
        setEmail(email);
        return this;
    }

    public AccessRequest withPassword(String password){
        setPassword(password);
        return this;
    }
}
