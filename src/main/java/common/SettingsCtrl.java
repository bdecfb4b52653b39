/*
 * Edits the logged-in user's profile and logs out. Setup fills the fields from App.Current, and
 * the Browse button opens an image chooser whose result the activity hands to OnPictureSelect.
 * That method puts the picked picture into the image view's tag as base64. Continue validates the
 * form and sends names, email, the tag's picture and the location toggle to UpdateProfile, then
 * replaces App.Current with the user the server returns. Log out forgets the stored number, clears
 * both lists and shows the Mobile screen alone.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.app.find_my_caller.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import server.Communicator;
import server.User;

/**
 * Profile form of the logged-in user: names, optional email, picture and location sharing, plus
 * log out. As in SignUpCtrl, the picture is held as a base64 string in the image view's tag.
 */
public class SettingsCtrl extends LinearLayout {
    /**
     * Request code for the picture picker, used to match the result in the activity.
     */
    public static final int SELECT_PICTURE = 1;
    /**
     * The image view's tag, not its drawable, is the picture that Continue sends.
     */
    ImageView iv_profileImage;
    EditText et_FName, et_LName, et_Email;
    ToggleButton tb_loc;

    public SettingsCtrl(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ctrl_settings, this);
        if (isInEditMode()) return;

        iv_profileImage = (ImageView) v.findViewById(R.id.iv_profileImage);
        et_FName = (EditText) v.findViewById(R.id.et_FName);
        et_LName = (EditText) v.findViewById(R.id.et_LName);
        et_Email = (EditText) v.findViewById(R.id.et_Email);
        tb_loc = (ToggleButton) v.findViewById(R.id.tb_loc);

        v.findViewById(R.id.btnContinue).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String fName = et_FName.getText().toString();
                    String lName = et_LName.getText().toString();
                    String email = et_Email.getText().toString();
                    // Names are required and only the first failing check is reported.
                    if (AppModel.IsNullOrEmpty(fName)) {
                        MessageCtrl.Show("Please enter first name");
                    } else if (AppModel.IsNullOrEmpty(lName)) {
                        MessageCtrl.Show("Please enter last name");
                    } else if (!AppModel.IsNullOrEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        MessageCtrl.Show("Please enter valid email address");
                    } else {
                        // With no tag, an empty string is sent as the picture.
                        String base64ImgString = "";
                        if (iv_profileImage.getTag() != null) {
                            base64ImgString = iv_profileImage.getTag().toString();
                        }
                        // Cleared in the callback's finally on the UI thread, whatever the
                        // outcome.
                        App.SetLoading(true);
                        Communicator.UpdateProfile(
                                App.Current.Mobile,
                                fName,
                                lName,
                                email,
                                base64ImgString,
                                tb_loc.isChecked(),
                                new Communicator.IServerResponse() {
                                    @Override
                                    public void onCompleted(final boolean success, final String messageToShow, final Object... objs) {
                                        App.Object.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // On success the server's User replaces App.Current,
                                                    // so later screens and the background polls see the
                                                    // saved values.
                                                    if (success && objs != null) {
                                                        App.Current = (User) objs[0];
                                                        MessageCtrl.Toast("Profile updated");
                                                    } else if (!AppModel.IsNullOrEmpty(messageToShow)) {
                                                        MessageCtrl.Toast(messageToShow);
                                                    }
                                                } catch (Exception e) {
                                                    AppModel.ApplicationError(e, "Response::UpdateProfile");
                                                } finally {
                                                    // Runs even if the cast or toast throws, so the
                                                    // overlay never stays up.
                                                    App.SetLoading(false);
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "SettingsCtrl::btnContinue");
                }
            }
        });

        v.findViewById(R.id.btnBrowse).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The chooser's result comes back to the activity under SELECT_PICTURE, which is
                // how it knows to call OnPictureSelect.
                App.Object.startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
            }
        });

        v.findViewById(R.id.btnLogout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgetting the number stops the auto-login at the next start.
                AppModel.Object.SaveVariable("MobKey", "");
                App.Current = new User();
                // The next login reloads both lists from the start, so this user's rows go now.
                App.Object.historyFrag.binder.Clear();
                App.Object.stalkerFrag.binder.Clear();
                // The Mobile screen stands alone, as on a start without a stored number.
                App.Object.ReplaceCtrlExistence(App.Object.tabCtrl, null);
                App.Object.ReplaceCtrlExistence(App.Object.verifyCtrl, null);
                App.Object.ReplaceCtrlExistence(App.Object.signUpCtrl, null);
                App.Object.Menu_Show(App.MenuType.Mobile, true);
            }
        });
    }

    /**
     * Fills the form from App.Current. The current picture stays in the tag, so saving without a
     * new pick keeps it.
     */
    public void Setup() {
        et_FName.setText(App.Current.FirstName);
        et_LName.setText(App.Current.LastName);
        et_Email.setText(App.Current.Email);
        tb_loc.setChecked(App.Current.IsLocationSharingOn);

        Bitmap b = App.Current.GetImage();
        // The bundled placeholder is only displayed; the tag below still holds the stored value,
        // so saving without a pick does not upload the placeholder.
        if (b == null) b = AppModel.Object.GetBitmapResource(R.drawable.user);
        iv_profileImage.setImageBitmap(b);
        // When the user has no stored picture this tag is null, and Continue then sends an empty
        // string.
        iv_profileImage.setTag(App.Current.ProfilePicture);
    }

    /**
     * As SignUpCtrl.OnPictureSelect: the picture as rendered goes to the tag; an unreadable pick
     * clears it.
     */
    public void OnPictureSelect(Intent data) {
        Uri imageUri = data.getData();
        InputStream imageStream = null;
        try {
            // A missing file is only printed; the null stream then takes the else branch below and
            // clears the tag.
            imageStream = App.Object.getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (imageStream != null) {
            iv_profileImage.setImageBitmap(BitmapFactory.decodeStream(imageStream));
            try {
                // Closed right after decoding, since the bitmap is already fully read into memory.
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Turning the cache off and on again discards the previous render, so the cache that
            // is built next shows the newly set bitmap and not the old picture.
            iv_profileImage.setDrawingCacheEnabled(false);
            iv_profileImage.setDrawingCacheEnabled(true);
            iv_profileImage.buildDrawingCache();
            // The rendered view is encoded rather than the decoded file, so the stored picture has
            // the view's size as drawn.
            Bitmap b = iv_profileImage.getDrawingCache();
            iv_profileImage.setTag(AppModel.ConvertBitmapToBase64String(b));
        } else {
            // An unreadable pick leaves no picture, so the next save sends an empty string even
            // though the view may still show the old image.
            iv_profileImage.setTag(null);
        }
    }
}
