/*
 * Mirrors the first agreement checkbox onto the second so the two stay in step.
 */
package account.sdk.internal.core.login.listener;

import android.widget.CompoundButton;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/** The first agreement box carries its state over to the second. */
public class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final LoginActivity activity;

    public AgreementCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The second box may be absent. The inequality test stops the two mirror listeners from
        // setting each other back and forth.
        if (activity.agreementCheck2 != null && activity.agreementCheck2.isChecked() != checked) {
            activity.agreementCheck2.setChecked(checked);
        }
    }
}
