package com.dortevik.android.asl.models;

/**
 * What the user signs in with: the login (phone number or account name), the password and the
 * extension (user name). Any of them may be missing, e.g. the password of an SSO sign-in.
 */
public class LoginData {

    private final String number;
    private final String password;
    private final String extension;

    public LoginData(String number, String password, String extension) {
        this.number = number;
        this.password = password;
        this.extension = extension;
    }

    public String getNumber() {
        return number;
    }

    public String getPassword() {
        return password;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Leaves the password out, so the object can be logged.
     */
    @Override
    public String toString() {
        return "LoginData{number=" + number + ", extension=" + extension + '}';
    }
}
