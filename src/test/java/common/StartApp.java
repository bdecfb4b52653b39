package common;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): `mvn test -Dtest=StartApp`. Launches App against the server
 * replacement, lets the 2 s splash run, prints the visible screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness
{
	@Test
	public void start() throws Exception
	{
		launch();
		waitFor(() -> shows(app.mobileCtrl) || shows(app.tabCtrl), 5000);
		String screen = shows(app.splashCtrl) ? "Splash" : app.Menu_Current().name();
		System.out.println("Server replacement at " + server.getBaseUrl());
		System.out.println("Visible screen: " + screen);

		View root = app.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
		assertEquals("Mobile", screen);
	}
}
