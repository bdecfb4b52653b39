/*
 * Collects the country and mobile number and asks the server to send a verification code to it.
 * The Continue handler checks the typed number, writes country, dial code and full number into
 * App.Current, and calls SendVerificationMessage under the loading overlay. Its answer comes back
 * through a callback that is posted to the UI thread, and only a successful answer moves on to the
 * Verify screen.
 */
package common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.find_my_caller.R;
import com.mukesh.countrypicker.models.Country;

import server.Communicator;

/**
 * First step of the phone verification: country and number. The number is kept as dial code +
 * digits, as the search builds it, and a verification code is sent to it.
 */
public class MobileCtrl extends LinearLayout {
    LinearLayout ll_Country;
    EditText et_Mobile;

    public MobileCtrl(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ctrl_mobile, this);
        if (isInEditMode()) return;

        // CountrySelector keeps the chosen Country in this layout's tag, which the Continue
        // handler reads back.
        ll_Country = (LinearLayout) v.findViewById(R.id.ll_Country);
        et_Mobile = (EditText) v.findViewById(R.id.et_Mobile);
        // Prefills the device's country and opens the picker on tap.
        CountrySelector.Open(ll_Country, true);

        View btnContinue = v.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String mobile = et_Mobile.getText().toString();
                    // The checks run in order and only the first failure is shown: empty, then not
                    // matching the phone pattern, then too short.
                    if (AppModel.IsNullOrEmpty(mobile)) {
                        MessageCtrl.Show("Please enter Mobile number");
                    } else if (!Patterns.PHONE.matcher(mobile).matches()) {
                        MessageCtrl.Show("Please enter valid Mobile number");
                    } else if (mobile.length() < 7) {
                        MessageCtrl.Show("Please enter a valid number");
                    } else {
                        Country c = (Country) ll_Country.getTag();
                        App.Current.Country = c.getName();
                        App.Current.CountryCode = c.getDialCode();
                        // The dial code is prepended to the typed digits, so with dial code "+1"
                        // and "5550100" the stored number is "+15550100". These fields are set
                        // before the server answers, so a failed send leaves them in place.
                        App.Current.Mobile = (c.getDialCode() + mobile).trim();

                        // The overlay blocks further taps until the callback's finally clears it.
                        App.SetLoading(true);
                        Communicator.SendVerificationMessage(App.Current.Mobile, new Communicator.IServerResponse() {
                            @Override
                            public void onCompleted(final boolean success, final String messageToShow, final Object... objs) {
                                // The callback may arrive off the UI thread, so toasts and the
                                // screen change are posted.
                                App.Object.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (!AppModel.IsNullOrEmpty(messageToShow)) {
                                                MessageCtrl.Toast(messageToShow);
                                            }
                                            if (success) {
                                                App.Object.Menu_Show(App.MenuType.Verify, false);
                                            }
                                        } catch (Exception e) {
                                            AppModel.ApplicationError(e, "Response::SendVerificationMessage");
                                        } finally {
                                            // Cleared in finally so that an exception in the
                                            // handling still removes the overlay.
                                            App.SetLoading(false);
                                        }
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "MobileCtrl::btnContinue");
                }
            }
        });
    }
}
