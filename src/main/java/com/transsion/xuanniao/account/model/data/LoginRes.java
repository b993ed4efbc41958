package com.transsion.xuanniao.account.model.data;

import java.util.ArrayList;

/**
 * Login answer: the account, its bound third-party types and the token pair.
 */
public class LoginRes {
    public AccountRes account;
    /** The third-party types bound to the account. */
    public ArrayList<String> loginedThird;
    public Tokens tokens;

    public static class Tokens {
        public String accessToken, refreshToken;
    }
}
