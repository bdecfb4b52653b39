/*
 * Wires the panel's three buttons to payment, a rewarded ad and a server-side invite, all acting
 * on the row that Show stored in item. Every handler runs its action inside try/catch, sends
 * failures to AppModel.ApplicationError, and hides the panel in finally, so the panel closes
 * whether the action worked or threw. The invite path is the only one that waits for the server.
 * It turns the loading overlay on, posts the reply to the UI thread, opens a share chooser only on
 * success, and clears the overlay there.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.app.find_my_caller.R;

import server.Communicator;
import server.HistoryItem;

/**
 * Overlay for a locked Stalkers row: unlock it by payment, a rewarded video, or an invite. The
 * unlocked row arrives with the next history poll. A tap on the translucent background closes it.
 */
public class UnlockCtrl extends LinearLayout {
    /**
     * The row last passed to Show; every button reads it, so it is null until Show has run once.
     */
    HistoryItem item;

    public UnlockCtrl(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ctrl_unlock, this);
        // In the layout editor only the inflated layout is needed; the handlers below call into
        // the running app.
        if (isInEditMode()) return;

        // Taps that no button takes land here, and none reaches the screen below.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Close();
            }
        });

        v.findViewById(R.id.btnPayPal).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PayPalUtil.Pay(item);
                } catch (Exception e) {
                    AppModel.ApplicationError(e, "UnlockCtrl::btnPayPal");
                } finally {
                    // Closing in finally hides the panel even when Pay throws, so a failed attempt
                    // never leaves it open.
                    Close();
                }
            }
        });

        v.findViewById(R.id.btnWatchVideo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The ad's end unlocks the remembered item (App's video listener).
                    PayPalUtil.SetUnlockItem(item);
                    // The item must be stored before the ad starts, because the ad's end is
                    // handled elsewhere and reads it from PayPalUtil.
                    App.Object.StartAd();
                } catch (Exception e) {
                    AppModel.ApplicationError(e, "UnlockCtrl::btnWatchVideo");
                } finally {
                    Close();
                }
            }
        });

        v.findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Invite();
                } catch (Exception e) {
                    AppModel.ApplicationError(e, "UnlockCtrl::btnShare");
                } finally {
                    Close();
                }
            }
        });
    }

    /**
     * A second call replaces the stored row, so the buttons always act on the row tapped most
     * recently.
     */
    public void Show(HistoryItem item) {
        this.item = item;
        setVisibility(View.VISIBLE);
    }

    /**
     * Registers this device's invite for the item, then shares the invite text.
     */
    @SuppressWarnings("deprecation")
    void Invite() {
        // Cleared only in the posted runnable's finally, so the overlay stays up from the request
        // until its reply has been handled, whatever the outcome.
        App.SetLoading(true);
        Communicator.UpdateRefferal(Build.SERIAL, item.SearchItemID, new Communicator.IServerResponse() {
            @Override
            public void onCompleted(final boolean success, final String messageToShow, final Object... objs) {
                App.Object.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A refused referral with an empty message shows nothing; the share
                            // chooser opens only after the server accepts.
                            if (success) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, App.Object.searchFrag.GetInviteText());
                                App.Object.startActivity(Intent.createChooser(intent, "Invite via..."));
                            } else if (!AppModel.IsNullOrEmpty(messageToShow)) {
                                MessageCtrl.Toast(messageToShow);
                            }
                        } catch (Exception e) {
                            AppModel.ApplicationError(e, "Response::UpdateRefferal");
                        } finally {
                            App.SetLoading(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only hides the panel; item keeps its value until the next Show.
     */
    void Close() {
        setVisibility(View.GONE);
    }
}
