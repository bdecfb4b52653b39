/*
 * Lets the user look up another user by phone number and shows the result. The search button
 * checks the number, adds the selected country's dial code in front and calls Communicator.Search.
 * Its callback then fills in name, email, status and map, or shows a not-found panel. SearchedUser
 * holds the current result; Reset clears it along with the views, and ProcessUpdate applies
 * location updates only when they match that user. Three share buttons send an invite text, and
 * ShowSearch fills in the form and switches to this tab.
 */
package common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.find_my_caller.R;
import com.mukesh.countrypicker.models.Country;

import server.Communicator;
import server.User;

public class SearchFragment extends Fragment {
    /**
     * The map control given to AddMap; ProcessUpdate places the searched user's marker on it.
     */
    MapCtrl mapCtrl;

    TextView tv_Email, tv_Status, tv_Name;
    ImageView iv_Search;
    LinearLayout ll_Country, ll_map;
    RelativeLayout ll_notFound;
    EditText et_Mobile;
    RelativeLayout btnEmail, btnWhatsApp, btnFacebook;
    /**
     * The current search result, or null after Reset or when nothing was found.
     */
    public User SearchedUser;

    public SearchFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ctrl_search, null);

        ll_Country = (LinearLayout) v.findViewById(R.id.ll_Country);
        et_Mobile = (EditText) v.findViewById(R.id.et_Mobile);
        iv_Search = (ImageView) v.findViewById(R.id.iv_Search);
        iv_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier result is cleared first, so a failed validation leaves both result
                // panels hidden.
                Reset();
                String mobile = et_Mobile.getText().toString();
                if (AppModel.IsNullOrEmpty(mobile)) {
                    MessageCtrl.Show("Please enter Mobile number");
                } else if (!Patterns.PHONE.matcher(mobile).matches()) {
                    MessageCtrl.Show("Please enter valid Mobile number");
                } else if (mobile.length() < 7) {
                    MessageCtrl.Show("Please enter a valid number");
                } else {
                    // The Country object comes from the tag of the country selector view, and its
                    // dial code goes in front of the number; for example, +91 and 9876543210 give
                    // +919876543210.
                    Country c = (Country)ll_Country.getTag();
                    String country = c.getName();
                    String countryCode = c.getDialCode();
                    mobile = (countryCode + mobile).trim();
                    App.SetLoading(true);
                    // Sends the selected country, its code, the signed-in user's mobile and the
                    // full target number. The loading state set above is cleared in the callback's
                    // finally block.
                    Communicator.Search(country, countryCode,
                            App.Current.Mobile,
                            mobile,
                            new Communicator.IServerResponse() {
                                @Override
                                public void onCompleted(final boolean success, final String messageToShow, final Object... objs) {
                                    // The view updates run on the UI thread, whichever thread
                                    // delivers the callback.
                                    App.Object.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (success) {
                                                    // Success with no user object means the number is
                                                    // unknown, so the not-found panel is shown. When
                                                    // objs is not null it is expected to hold at least
                                                    // one element.
                                                    if (objs != null && objs[0] != null) {
                                                        User u = (User) objs[0];
                                                        SearchedUser = u;

                                                        tv_Name.setText("Name: " + (AppModel.IsNullOrEmpty(u.GetFullName()) ? "N/A" : u.GetFullName()));
                                                        tv_Email.setText("Email: " + (AppModel.IsNullOrEmpty(u.Email) ? "N/A" : u.Email));
                                                        // Passing the result to itself matches its own ID,
                                                        // so this call only refreshes the status text and
                                                        // the map marker.
                                                        ProcessUpdate(SearchedUser);
                                                        ll_map.setVisibility(View.VISIBLE);
                                                    } else {
                                                        ll_notFound.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    // On failure nothing is shown unless the server
                                                    // supplied a message.
                                                    if (!AppModel.IsNullOrEmpty(messageToShow)) {
                                                        MessageCtrl.Toast(messageToShow);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                AppModel.ApplicationError(e, "Response::Search");
                                            } finally {
                                                App.SetLoading(false);
                                            }
                                        }
                                    });
                                }
                            });
                }
            }
        });

        btnEmail = (RelativeLayout) v.findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mailto scheme with no recipient limits the chooser to email apps; the
                // subject is the app name.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppModel.Object.GetStringResource(R.string.App_Name));
                emailIntent.putExtra(Intent.EXTRA_TEXT, GetInviteText());
                App.Object.startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });

        btnWhatsApp = (RelativeLayout) v.findViewById(R.id.btnWhatsApp);
        btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Tying the intent to one package makes startActivity throw
                // ActivityNotFoundException when that app is missing, and the catch turns that
                // into a toast.
                intent.setPackage("com.whatsapp");
                intent.putExtra(Intent.EXTRA_TEXT, GetInviteText());
                try {
                    App.Object.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MessageCtrl.Toast("WhatsApp is not installed");
                }
            }
        });

        btnFacebook = (RelativeLayout) v.findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Same pattern as the previous button, with a different target package.
                intent.setPackage("com.facebook.katana");
                intent.putExtra(Intent.EXTRA_TEXT, GetInviteText());
                try {
                    App.Object.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MessageCtrl.Toast("Facebook is not installed");
                }
            }
        });

        // The search handler casts ll_Country's tag to a Country, so that tag must hold one before
        // a search runs.
        CountrySelector.Open(ll_Country, false);

        ll_map = (LinearLayout) v.findViewById(R.id.ll_map);
        ll_notFound = (RelativeLayout) v.findViewById(R.id.ll_notFound);
        tv_Name = (TextView) v.findViewById(R.id.tv_Name);
        tv_Email = (TextView) v.findViewById(R.id.tv_Email);
        tv_Status = (TextView) v.findViewById(R.id.tv_Status);
        // Must come after the ll_map lookup above, because AddMap adds the control to ll_map.
        AddMap(App.Object.mapCtrl);

        return v;
    }

    /**
     * Appends the app's package name to a store details address; all three invite buttons share
     * this text.
     */
    String GetInviteText() {
        return "DOWNLOAD FREE APP:https://play.google.com/store/apps/details?id=" + App.Object.getPackageName();
    }

    /**
     * Hides both result panels, blanks the texts and drops SearchedUser, so ProcessUpdate ignores
     * all updates until a new result arrives.
     */
    private void Reset() {
        ll_map.setVisibility(View.GONE);
        ll_notFound.setVisibility(View.GONE);
        tv_Name.setText("");
        tv_Email.setText("");
        tv_Status.setText("");
        SearchedUser = null;
    }

    /**
     * Adds the control as a child of ll_map and keeps it for marker updates. An Android view can
     * have only one parent, so the control must not already be attached elsewhere.
     */
    public void AddMap(MapCtrl mapCtrl) {
        ll_map.addView(mapCtrl);
        this.mapCtrl = mapCtrl;
        mapCtrl.setVisibility(View.VISIBLE);
    }

    public void ProcessUpdate(User update) {
        // Updates for other users, or when no result is shown, are ignored. Only location,
        // coordinates, update time and the live flag are copied; name and email stay as they were.
        if (SearchedUser != null && SearchedUser.ID == update.ID) {
            SearchedUser.Latitude = update.Latitude;
            SearchedUser.Longitude = update.Longitude;
            SearchedUser.Location = update.Location;
            SearchedUser.LocationUpdatedAt = update.LocationUpdatedAt;
            SearchedUser.IsLive = update.IsLive;
            tv_Status.setText(SearchedUser.GetStatus());
            mapCtrl.iMap.SetUserMarker(SearchedUser);
        }
    }

    /**
     * Fills in the form and shows this tab without running the search. Every occurrence of the
     * dial code is removed from mobile; for example, +44 and +447700900123 give 7700900123.
     */
    public void ShowSearch(String country, String countryCode, String mobile) {
        CountrySelector.SetCountry(ll_Country, country, countryCode, 0, false);
        et_Mobile.setText(mobile.replace(countryCode, ""));
        Reset();
        App.Object.tabCtrl.SelectTab(App.Object.searchFrag);
    }
}
