/*
 * Sends the three typed characters, joined in field order, with App.Current.Mobile to
 * Communicator.VerifyVerificationCode, and handles the reply on the UI thread. The reply's first
 * object names a VerificationStatus. LOGIN stores the number under "MobKey" and starts App's
 * auto-login. SIGNUP stores it, resets the sign-up form and opens that menu. INVALID shows a
 * message. The loading overlay goes on before the request. It comes off in the reply's finally
 * unless a login request has gone out. The setVisibility override empties the fields whenever the
 * control stops being visible.
 */
package common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.find_my_caller.R;

import server.Communicator;
import server.User;

/**
 * Second step of the phone verification: the 3-digit code sent to App.Current.Mobile, one digit
 * per field. A known number logs in, a new one goes on to sign-up.
 */
public class VerifyCtrl extends LinearLayout {
    /**
     * One character each; the button joins them in this order.
     */
    EditText et_n1, et_n2, et_n3;

    public VerifyCtrl(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ctrl_verify, this);
        // In edit mode the fields stay null, which is why setVisibility checks et_n1 before
        // clearing.
        if (isInEditMode()) return;

        et_n1 = (EditText) v.findViewById(R.id.et_n1);
        et_n2 = (EditText) v.findViewById(R.id.et_n2);
        et_n3 = (EditText) v.findViewById(R.id.et_n3);

        View btnContinue = v.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String n1 = et_n1.getText().toString().trim();
                    String n2 = et_n2.getText().toString().trim();
                    String n3 = et_n3.getText().toString().trim();
                    // Each trimmed field must hold exactly one character: "4", "0", "" is refused
                    // with a dialog, and no request is sent.
                    if (n1.length() != 1 || n2.length() != 1 || n3.length() != 1) {
                        MessageCtrl.Show("Please enter the 3 digit verification code");
                    } else {
                        // For example "4", "0", "7" gives "407".
                        String code = n1 + n2 + n3;
                        App.SetLoading(true);
                        Communicator.VerifyVerificationCode(App.Current.Mobile, code, new Communicator.IServerResponse() {
                            @Override
                            public void onCompleted(final boolean success, final String messageToShow, final Object... objs) {
                                App.Object.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set once the login request is out; its reply then clears
                                        // the loading overlay.
                                        boolean loggingIn = false;
                                        try {
                                            // objs[0] must be a status name; valueOf throws on any
                                            // other string, and the catch below reports it.
                                            if (success && objs != null && objs.length > 0) {
                                                Enumerations.VerificationStatus status = Enumerations.VerificationStatus.valueOf((String) objs[0]);
                                                switch (status) {
                                                    case LOGIN:
                                                        AppModel.Object.SaveVariable("MobKey", App.Current.Mobile);
                                                        // If AutoLogin returns false, no login request is
                                                        // out and finally clears the overlay here; if true,
                                                        // it is left on for the login reply.
                                                        loggingIn = App.Object.AutoLogin(new Communicator.IServerResponse() {
                                                            @Override
                                                            public void onCompleted(boolean success, String messageToShow, Object... objs) {
                                                                // A successful login carries the User as its first
                                                                // object, which App.OnLogIn takes.
                                                                if (success) App.OnLogIn((User) objs[0]);
                                                                else MessageCtrl.Toast(messageToShow);
                                                            }
                                                        });
                                                        break;
                                                    case SIGNUP:
                                                        // Storing the number here as well keeps it once
                                                        // sign-up follows.
                                                        AppModel.Object.SaveVariable("MobKey", App.Current.Mobile);
                                                        // Resetting before Menu_Show keeps entries from an
                                                        // earlier sign-up off the form.
                                                        App.Object.signUpCtrl.Reset();
                                                        App.Object.Menu_Show(App.MenuType.SignUp, false);
                                                        break;
                                                    case INVALID:
                                                        MessageCtrl.Show("Invalid verification code");
                                                        break;
                                                }
                                            } else if (!AppModel.IsNullOrEmpty(messageToShow)) {
                                                MessageCtrl.Toast(messageToShow);
                                            }
                                        } catch (Exception e) {
                                            AppModel.ApplicationError(e, "Response::VerifyVerificationCode");
                                        } finally {
                                            if (!loggingIn) App.SetLoading(false);
                                        }
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "VerifyCtrl::btnContinue");
                }
            }
        });
    }

    /**
     * Leaving the screen (Menu_Show hides it) forgets the typed code.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding clears the code; et_n1 is null in edit mode and until the constructor has looked
        // the fields up.
        if (visibility != VISIBLE && et_n1 != null) {
            et_n1.setText("");
            et_n2.setText("");
            et_n3.setText("");
        }
    }
}
