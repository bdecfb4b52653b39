package common;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

import server.Communicator;
import server.HistoryItem;

/**
 * Unlocking a stalker: a PayPal payment, or a direct unlock (rewarded video). Either way the
 * server gets a payment log for the item and sends its UNLOCK item with the next history poll.
 */
public class PayPalUtil {
    public static final int REQUEST_CODE_PAYMENT = 11211;
    static final String UNLOCK_PRICE = "0.99";
    static final String UNLOCK_CURRENCY = "USD";

    static final PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
            .clientId("YOUR_PAYPAL_CLIENT_ID");

    /**
     * The stalker item being unlocked; the payment result and the video's end refer to it.
     */
    static HistoryItem unlockItem;

    public static void Start(Activity activity) {
        Intent intent = new Intent(activity, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        activity.startService(intent);
    }

    public static void Stop(Activity activity) {
        activity.stopService(new Intent(activity, PayPalService.class));
    }

    public static void SetUnlockItem(HistoryItem item) {
        unlockItem = item;
    }

    /**
     * Opens the payment screen for the item; App.onActivityResult hands a paid result to
     * OnPaymentResult.
     */
    public static void Pay(HistoryItem item) {
        unlockItem = item;
        PayPalPayment payment = new PayPalPayment(new BigDecimal(UNLOCK_PRICE), UNLOCK_CURRENCY,
                "Unlock stalker", PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(App.Object, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        App.Object.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    @SuppressWarnings("deprecation")
    public static void OnPaymentResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            PaymentConfirmation confirm = (PaymentConfirmation) data.getSerializableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                DoDirectStalkerUnlock(confirm.getTransactionId(), "Thank you for the payment, the stalker will be unlocked soon");
            }
        }
    }

    /**
     * Logs the unlock of the remembered item on the server under transactionID; shows message when
     * it is recorded. Callable from any thread.
     */
    public static void DoDirectStalkerUnlock(String transactionID, final String message) {
        long searchItemID = unlockItem.SearchItemID;
        App.SetLoading(true);
        Communicator.AddPaymentLog(App.Current.Mobile, searchItemID, transactionID, new Communicator.IServerResponse() {
            @Override
            public void onCompleted(final boolean success, final String messageToShow, final Object... objs) {
                App.Object.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (success) {
                                MessageCtrl.Show(message);
                            } else if (!AppModel.IsNullOrEmpty(messageToShow)) {
                                MessageCtrl.Toast(messageToShow);
                            }
                        } catch (Exception e) {
                            AppModel.ApplicationError(e, "Response::AddPaymentLog");
                        } finally {
                            App.SetLoading(false);
                        }
                    }
                });
            }
        });
    }
}
