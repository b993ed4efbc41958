/*
 * Mirrors the second agreement box onto the first. The inequality test ends the exchange with
 * AgreementCheckListener after one round.
 */
package account.sdk.internal.core.login.listener;

import android.widget.CompoundButton;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/** The second agreement box carries its state over to the first. */
public class SecondAgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final LoginActivity activity;

    public SecondAgreementCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (activity.agreementCheck.isChecked() != checked) {
            activity.agreementCheck.setChecked(checked);
        }
    }
}
