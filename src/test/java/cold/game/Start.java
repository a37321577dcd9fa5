package cold.game;

import android.graphics.Bitmap;
import java.io.FileOutputStream;
import org.junit.Test;

/**
 * Starts the app under Robolectric, the host: mvn -q test -Dtest=Start -Dtaps="x,y x,y ...".
 * It runs the frame loop, taps at the given frame coordinates, prints the screen as it changes
 * and after each tap, and writes the last frame to target/frame.png.
 */
public class Start extends Host {
	@Test
	public void run() throws Exception {
		printScreens = true;
		start();
		frames(1000);
		for(String tap : System.getProperty("taps", "").trim().split("\\s+")) {
			if(!tap.isEmpty()) {
				String[] xy = tap.split(",");
				tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
				frames(1500);
				System.out.println("after tap " + tap + ": " + shown);
			}
		}
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(picture));
		try(FileOutputStream out = new FileOutputStream("target/frame.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("frame written to target/frame.png");
	}
}
