package com.evritra.bi_ma_wen_android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evritra.bi_ma_wen_android.activitys.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): runs ActivityMain under Robolectric against the backend stand-in and
 * saves a picture of the first screen to target/start.png. Not part of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends AppTest {
	@Override
	public void startApp() {
	}

	@Test
	public void start() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
		for (int i = 0; i < 50; i++) {
			idle();
			Thread.sleep(20);
		}
		View root = main.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("target/start.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
