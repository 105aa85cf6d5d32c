package ru.calvimex.antmobile.classes;

/**
 * A login (isLogin) or registration request as the register page fills it; password is the hash.
 */
public class TryConnectLoginOrRegisterPassword {
    public boolean isLogin;
    public String login;
    public String password;
    public String coupon;
    public String deviceName;
}
