/*
 * Holds the id of the account a sync should act on. current() snapshots that id from the stored
 * account and gives a null id when no account is stored.
 */
package account.sdk.internal.core.sync;

import account.sdk.internal.core.common.account.AccountDataManager;

import com.transsion.xuanniao.account.model.data.AccountRes;

/** The account a sync works on. */
public class SyncTarget {
    public final String xuanniaoId;

    public SyncTarget(String xuanniaoId) {
        this.xuanniaoId = xuanniaoId;
    }

    /** The signed-in account. */
    public static SyncTarget current() {
        AccountRes account = AccountDataManager.Holder.INSTANCE.getAccount();
        return new SyncTarget(account == null ? null : account.xuanniaoId);
    }
}
