/*
 * Plain holder of a user's account profile fields.
 */
package com.transsion.xuanniao.account.model.data;

public class AccountRes {
    public String username, nickname, avatarUrl, xuanniaoId, openId;
}
