/*
 * Holds the URLs of the usage agreement and privacy policy pages.
 */
package com.transsion.xuanniao.account.model.data;

public class PolicyRes {
    public String usageUrl, privacyUrl;
}
