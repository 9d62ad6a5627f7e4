package com.ralrelor.core;

/**
 * The signed-in account as SignInActivity builds it: the Google account (systemUserId, account
 * e-mail, name, photoUrl), the app it signed in to, and the session id (sid) the backend returned.
 * Setting keeps it as JSON.
 */
public class UserInfo {
    public String systemUserId;
    public String account;
    public String name;
    public String photoUrl;
    public String app;
    public String sid;
}
