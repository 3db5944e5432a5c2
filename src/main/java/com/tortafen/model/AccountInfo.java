package com.tortafen.model;

/**
 * A member account kept in the preferences: the account (sign-in id), name, password, email, sex
 * and phone. A missing value is "".
 */
public class AccountInfo {

    private final String account;
    private final String name;
    private final String password;
    private final String email;
    private final String sex;
    private final String phone;

    public AccountInfo(String account, String name, String password, String email, String sex, String phone) {
        this.account = account;
        this.name = name;
        this.password = password;
        this.email = email;
        this.sex = sex;
        this.phone = phone;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public String getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }
}
