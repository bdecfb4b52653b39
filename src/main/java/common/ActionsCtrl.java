package common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.app.find_my_caller.R;

import server.HistoryItem;

/**
 * Overlay for a tapped History or unlocked Stalkers row: call, SMS, or search the number again.
 * A tap on the translucent background closes it; App ignores back while it shows.
 */
public class ActionsCtrl extends LinearLayout {
    HistoryItem item;

    public ActionsCtrl(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ctrl_actions, this);
        if (isInEditMode()) return;

        // Taps that no button takes land here, and none reaches the screen below.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Close();
            }
        });

        v.findViewById(R.id.btnCall).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    App.Object.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + GetNumber())));
                } catch (Exception e) {
                    AppModel.ApplicationError(e, "ActionsCtrl::btnCall");
                } finally {
                    Close();
                }
            }
        });

        v.findViewById(R.id.btnSms).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    App.Object.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + GetNumber())));
                } catch (Exception e) {
                    AppModel.ApplicationError(e, "ActionsCtrl::btnSms");
                } finally {
                    Close();
                }
            }
        });

        v.findViewById(R.id.btnSearch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    App.Object.searchFrag.ShowSearch(item.Country, item.CountryCode, GetNumber());
                } catch (Exception e) {
                    AppModel.ApplicationError(e, "ActionsCtrl::btnSearch");
                } finally {
                    Close();
                }
            }
        });
    }

    public void Show(HistoryItem item) {
        this.item = item;
        setVisibility(View.VISIBLE);
    }

    /**
     * My searches hold the searched number in To; stalkers and unlocks hold the searcher in From.
     */
    String GetNumber() {
        return item.GetType() == HistoryItem.ItemType.HISTORY ? item.To : item.From;
    }

    void Close() {
        setVisibility(View.GONE);
    }
}
