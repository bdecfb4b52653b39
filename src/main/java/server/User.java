/*
 * Holds a user profile with location fields and derives display values from it. GetImage decodes
 * the Base64 profile picture or, without one, draws the two initials centred over a circle
 * drawable on an 80x80 bitmap. The location timestamp is parsed with AppModel.DATE_THREE_FORMAT
 * and shown as formatted text, or "N/A", inside the status line.
 */
package server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.app.find_my_caller.R;

import common.App;
import common.AppModel;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public class User {

	public int ID;
	public String FirstName;
	public String LastName;
	public String Email;
	public String Mobile;
	public String ProfilePicture;
	public double Latitude;
	public double Longitude;
	public String Location;
	public String LocationUpdatedAt;
	public boolean IsLocationSharingOn;
	public String Country;
	public String CountryCode;
	public boolean IsLive;
	
	public String GetFullName(){
		String fullName = "";
		if(AppModel.IsNullOrEmpty(FirstName)==false)
			fullName += FirstName;
		if(AppModel.IsNullOrEmpty(LastName)==false)
			fullName += (fullName.isEmpty()?LastName:" "+LastName);		
		return fullName;
	}
	
	/**
	 * Any exception while decoding or drawing is reported through AppModel, and the method then
	 * returns null.
	 */
	public Bitmap GetImage(){	
		Bitmap b = null;
		try{
			if(!AppModel.IsNullOrEmpty(ProfilePicture)){
				b = AppModel.ConvertBase64StringToBitmap(ProfilePicture);
			} else {
				// No picture: draw the initials on a circle background
				int h = 80;
				int w = 80;
				Bitmap.Config conf = Bitmap.Config.ARGB_8888;
				// ARGB_8888 keeps an alpha channel, so the area outside the circle drawable stays
				// transparent.
				Bitmap bmp = Bitmap.createBitmap(w, h, conf);
			    Canvas canvas = new Canvas(bmp);
			    Paint paint = new Paint();

			    paint.setTextSize(40);
			    paint.setTextAlign(Paint.Align.CENTER);
			    paint.setColor(Color.WHITE);
			    canvas.drawBitmap(BitmapFactory.decodeResource(
			            App.Object.getResources(), R.drawable.circle_small2), 0, 0,
			            paint);  

			    int xPos = (canvas.getWidth() / 2) ;
			    // Ascent is negative and descent positive, so subtracting their half-sum lowers
			    // the baseline to centre the glyphs; e.g. ascent -37 and descent 10 give 40 +
			    // 13.5, so yPos is 53.
			    int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;

			    canvas.drawText(new StringBuilder().append(""+ FirstName.toUpperCase().charAt(0)).append(LastName.toUpperCase().charAt(0)).toString(), xPos, yPos, paint);
			    
				b =  bmp;
			}
        }catch(Exception e){
        	AppModel.ApplicationError(e, "User::GetImage");  
        }
		
		return b;
	}
	
	public String LocationUpdatedAt_Formatted(){
		AtomicReference<Date> date = new AtomicReference<Date>();
        if(!AppModel.IsNullOrEmpty(LocationUpdatedAt) && AppModel.TryParseDate(LocationUpdatedAt, AppModel.DATE_THREE_FORMAT, date)){
        	return AppModel.GetFormattedDateTime(date.get());
        }else
        	return "N/A";
	}
	
	public String GetStatus(){
		// Live users show "Status: Live"; others show the formatted LocationUpdatedAt, or "N/A"
		// when it is empty or unparsable.
		return (IsLive?"Status: Live":"Status: Last seen at "+LocationUpdatedAt_Formatted());
	}
	
	
}
