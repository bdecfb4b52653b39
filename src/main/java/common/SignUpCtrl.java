/*
 * A compound view holding the sign-up form. It checks first name, last name and an optional email,
 * then sends them through Communicator.SignUp with the current country, mobile and an optional
 * base64 profile image. On success it replaces App.Current and opens the Home menu. The chosen
 * picture travels through the image view's tag: OnPictureSelect stores the encoded image there,
 * the Continue handler reads it, and Reset clears it. Browse starts an image chooser under request
 * code SELECT_PICTURE, and OnPictureSelect takes the intent that comes back for it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.find_my_caller.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import server.Communicator;
import server.User;

public class SignUpCtrl extends LinearLayout {
    /**
     * Request code for the image chooser, so its result can be told apart from other activity
     * results.
     */
    public static final int SELECT_PICTURE = 11;
    ImageView iv_profileImage;
    EditText et_FName, et_LName, et_Email;

    public SignUpCtrl(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ctrl_signup, this);
        // In the layout editor only the layout is inflated; the listeners and App calls below are
        // skipped.
        if (isInEditMode()) return;

        Button btnContinue = (Button) v.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String fName = et_FName.getText().toString();
                    String lName = et_LName.getText().toString();
                    String email = et_Email.getText().toString();
                    if (AppModel.IsNullOrEmpty(fName)) {
                        MessageCtrl.Show("Please enter first name");
                    } else if (AppModel.IsNullOrEmpty(lName)) {
                        MessageCtrl.Show("Please enter last name");
                    } else if (!AppModel.IsNullOrEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        MessageCtrl.Show("Please enter valid email address");
                    } else {
                        // Stays an empty string when no picture was chosen or after Reset, because
                        // the tag is null in both cases.
                        String base64ImgString = "";
                        if (iv_profileImage.getTag() != null) {
                            base64ImgString = iv_profileImage.getTag().toString();
                        }
                        App.SetLoading(true);
                        Communicator.SignUp(
                                App.Current.Country,
                                App.Current.CountryCode,
                                App.Current.Mobile,
                                fName,
                                lName,
                                email,
                                base64ImgString,
                                new Communicator.IServerResponse() {
                                    @Override
                                    public void onCompleted(final boolean success, final String messageToShow, final Object... objs) {
                                        App.Object.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // On success the first object must be a User. It
                                                    // becomes the signed-in user before the Home menu is
                                                    // shown.
                                                    if (success && objs != null) {
                                                        App.Current = (User) objs[0];
                                                        App.Object.Menu_Show(App.MenuType.Home, false);
                                                    } else {
                                                        if (!AppModel.IsNullOrEmpty(messageToShow)) {
                                                            MessageCtrl.Toast(messageToShow);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    AppModel.ApplicationError(e, "Response::SignUp");
                                                } finally {
                                                    // Loading is cleared on every path, including a
                                                    // failed cast.
                                                    App.SetLoading(false);
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                } catch (Exception ex) {
                    AppModel.ApplicationError(ex, "SignUpCtrl::btnContinue");
                }
            }
        });

        // These views are looked up after the listeners are set. The handlers read the fields only
        // when clicked, by which time they are assigned.
        iv_profileImage = (ImageView) v.findViewById(R.id.iv_profileImage);

        et_FName = (EditText) v.findViewById(R.id.et_FName);
        et_LName = (EditText) v.findViewById(R.id.et_LName);
        et_Email = (EditText) v.findViewById(R.id.et_Email);

        Button btnBrowse = (Button) v.findViewById(R.id.btnBrowse);
        btnBrowse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                App.Object.startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
            }
        });
    }

    /**
     * Decodes the picked image into the view, then stores a base64 encoding of what the view draws
     * in its tag. If the stream cannot be opened, the tag becomes null, so no image is sent.
     */
    public void OnPictureSelect(Intent data) {
        Uri imageUri = data.getData();
        InputStream imageStream = null;
        try {
            imageStream = App.Object.getContentResolver().openInputStream(
                    imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (imageStream != null) {
            iv_profileImage.setImageBitmap(BitmapFactory.decodeStream(imageStream));
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Turning the cache off and on again discards the old cached bitmap, so the rebuilt
            // cache shows the new image. The encoded bitmap is the view's rendering at its own
            // size, not the original file.
            iv_profileImage.setDrawingCacheEnabled(false);
            iv_profileImage.setDrawingCacheEnabled(true);
            iv_profileImage.buildDrawingCache();
            Bitmap b = iv_profileImage.getDrawingCache();
            iv_profileImage.setTag(AppModel.ConvertBitmapToBase64String(b));
        } else {
            iv_profileImage.setTag(null);
        }
    }

    /**
     * Restores the default avatar and clears the tag, so a later sign-up sends no image.
     */
    public void Reset() {
        et_FName.setText("");
        et_LName.setText("");
        et_Email.setText("");
        iv_profileImage.setImageBitmap(AppModel.Object.GetBitmapResource(R.drawable.user));
        iv_profileImage.setTag(null);
    }
}
