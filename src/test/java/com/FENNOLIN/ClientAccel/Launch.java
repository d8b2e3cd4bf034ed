/*
 * Runs the client by hand against a real server on the given host and port. The host and port
 * system properties go into IPSelect's form, and whatever activity IPSelect started is then built.
 * The accelerometer is added before setup, as in ClientTest, and the main looper runs until the
 * client finishes. Native graphics mode lets the last screen be drawn into a real bitmap.
 */
package com.FENNOLIN.ClientAccel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start: does Android's part for a user, with Robolectric as the device. Not a test; run it with
 * mvn -q test -Dtest=Launch -Dport=PORT [-Dhost=HOST]. It ends when the client finishes, and leaves the
 * client's last screen in target/client.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
	@Test
	public void run() throws Exception
	{
		// An unset port is typed as empty text, which IPSelect rejects by starting nothing, so
		// next comes back null.
		IPSelect picker = IPSelectTest.connect(System.getProperty("host", "127.0.0.1"), System.getProperty("port", ""));
		Intent next = shadowOf(picker).getNextStartedActivity();
		if (next == null)
		{
			System.out.println("IPSelect started no activity: the host or port is not good.");
			return;
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		Activity client = controller.get();
		shadowOf((SensorManager) client.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller.setup();
		// There is no time limit; only the client finishing ends this loop.
		while (!client.isFinishing())
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View screen = client.getWindow().getDecorView();
		// The bitmap takes the decor view's size as laid out when the client finished.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/client.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("The client finished; its screen is in target/client.png.");
	}
}
