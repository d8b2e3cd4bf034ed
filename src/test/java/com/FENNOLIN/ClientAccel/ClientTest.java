/*
 * Drives the client activity end to end against a loopback ServerSocket. The client is started
 * from the intent that IPSelect's own Connect press produces. Tests write semicolon-separated
 * messages to the accepted socket and read back what the client sent. The client's reader thread
 * posts its work to the main looper, so until() runs that looper before views are checked. The
 * accelerometer has to be registered before controller.setup. A test must accept the connection
 * before it sends or reads.
 */
package com.FENNOLIN.ClientAccel;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The client as IPSelect starts it, against a ServerSocket on loopback that plays the train server. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest
{
	private ServerSocket server;
	/**
	 * The accepted end of the client's connection; it stays null in tests that never accept, which
	 * close() checks for.
	 */
	private Socket train;
	/**
	 * Kept so that tests can take the activity through lifecycle steps, such as pause and stop,
	 * after setup.
	 */
	private ActivityController<CCRClientAccelActivity> controller;
	private CCRClientAccelActivity client;

	@Before
	public void listen() throws IOException
	{
		// Port 0 picks any free port, and the backlog of 1 keeps the pending queue small, which
		// the slow-server test fills on purpose.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	}

	@After
	public void close() throws IOException
	{
		// The client is finished before the sockets close so it can close its own side; closing a
		// ServerSocket that a test already closed has no effect.
		if (client != null)
			client.finish();
		if (train != null)
			train.close();
		server.close();
	}

	private void start(int port) throws IOException
	{
		// The activity is built with IPSelect's intent but not yet created, so the sensor below
		// can still be added first.
		controller = Robolectric.buildActivity(CCRClientAccelActivity.class,
				shadowOf(IPSelectTest.connect("127.0.0.1", String.valueOf(port))).getNextStartedActivity());
		client = controller.get();
		// Added before setup runs the lifecycle, so the accelerometer exists by the time the
		// client can look it up.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller.setup();
	}

	/** Starts the client against the listening server and waits until its reader runs. */
	private void startConnected() throws Exception
	{
		start(server.getLocalPort());
		// Blocks until the client's connect arrives; the 5 s read timeout keeps received() and
		// read() from hanging when the client never closes.
		train = server.accept();
		train.setSoTimeout(5000);
		// Tests send only after the reader thread exists, so messages are not written before
		// anything reads them.
		until(() -> client.readThread != null);
	}

	private SensorManager sensors()
	{
		return (SensorManager) client.getSystemService(Context.SENSOR_SERVICE);
	}

	private void send(String message) throws IOException
	{
		train.getOutputStream().write(message.getBytes(US_ASCII));
	}

	/** Runs the main looper, where the reader's messages land, until the client shows what is awaited. */
	private void until(BooleanSupplier shown) throws InterruptedException
	{
		// At most 250 rounds of 20 ms, about 5 s, before the final assert fails the test.
		for (int i = 0; i < 250 && !shown.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			// Runs what the reader posted to the main thread; without this, no view change would
			// ever appear.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shown.getAsBoolean());
	}

	/** All that the client sent, up to its closing the connection. */
	private String received() throws IOException
	{
		// readAllBytes returns only at end of stream, so the client must close its side first, or
		// the 5 s timeout throws.
		return new String(train.getInputStream().readAllBytes(), US_ASCII);
	}

	private String text(int id)
	{
		return ((TextView) client.findViewById(id)).getText().toString();
	}

	private int color(int id)
	{
		return ((ColorDrawable) client.findViewById(id).getBackground()).getColor();
	}

	private int image(int id)
	{
		// Compares the resource id that the image was created from, not its pixels.
		return shadowOf(((ImageView) client.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void tilt(float y)
	{
		Sensor accelerometer = sensors().getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		// Reaches only listeners that are still registered, which is how the tilt test sees that
		// stopping ends the commands.
		shadowOf(sensors()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, y, 0}).build());
	}

	private int visibility(int id)
	{
		return client.findViewById(id).getVisibility();
	}

	@Test
	public void finishesWhenNothingAnswers() throws Exception
	{
		int port = server.getLocalPort();
		// With the server closed, the client's connect is refused, and the client has to finish on
		// its own.
		server.close();
		start(port);
		until(client::isFinishing);
	}

	@Test
	public void slowServerLeavesTheScreenWorking() throws IOException
	{
		// Fills the server's backlog, so the client's connect waits for an answer that does not come.
		for (int i = 0; i < 3; i++)
			try
			{
				// Once the queue is full, each connect gives up after 200 ms, and that expected
				// failure is swallowed.
				new Socket().connect(server.getLocalSocketAddress(), 200);
			}
			catch (IOException full)
			{
			}
		start(server.getLocalPort());
		// Checked straight after setup: a connect that gets no answer must neither hold up setup
		// nor end the activity.
		assertFalse(client.isFinishing());
	}

	@Test
	public void readerEndsWhenTheServerCloses() throws Exception
	{
		startConnected();
		List<Throwable> uncaught = new ArrayList<>();
		// Collects anything the reader throws, so an exception at end of stream fails the test
		// instead of only being printed.
		client.readThread.setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		train.close();
		client.readThread.join(5000);
		assertFalse(client.readThread.isAlive());
		assertEquals(List.of(), uncaught);
	}

	@Test
	public void setupShowsTrainAndLabelsAndCommandsCarryTheTrain() throws Exception
	{
		startConnected();
		send("3;7;2;North;South;");
		until(() -> text(R.id.trainNum_tv).equals("7"));
		assertEquals("North", text(R.id.to1_label));
		assertEquals("South", text(R.id.to2_label));
		// A second setup with a single label changes only the first label.
		send("3;7;1;East");
		until(() -> text(R.id.to1_label).equals("East"));
		client.findViewById(R.id.forward_btn).performClick();
		client.finish();
		// Only forward's command, 4 for train 7, is expected; the client sends nothing in reply to
		// setup messages.
		assertEquals("4;7;", received());
	}

	@Test
	public void setupWithMoreTurnoutsThanButtonsFinishes() throws Exception
	{
		startConnected();
		// Seven labels are more than the six turnout buttons.
		send("3;7;7;a;b;c;d;e;f;g;");
		until(client::isFinishing);
	}

	@Test
	public void updateShowsDirectionSpeedLightSoundAndTurnouts() throws Exception
	{
		startConnected();
		// The three flags show up as the light star (on), the silent sound icon, and, when the
		// third is true, the blocked text.
		send("1;7;5;Forward;true;false;false;1;2;top;side;");
		until(() -> text(R.id.speed_tv).equals("Speed = 5"));
		assertEquals(Color.CYAN, color(R.id.forward_btn));
		assertEquals(Color.GRAY, color(R.id.idle_btn));
		assertEquals(Color.GRAY, color(R.id.reverse_btn));
		assertEquals(android.R.drawable.btn_star_big_on, image(R.id.light_btn));
		assertEquals(android.R.drawable.ic_lock_silent_mode, image(R.id.sound_btn));
		assertEquals(View.INVISIBLE, visibility(R.id.to1_indicator));
		assertEquals(View.VISIBLE, visibility(R.id.to2_indicator));
		assertEquals(android.R.drawable.button_onoff_indicator_on, image(R.id.to_btn1));
		assertEquals(android.R.drawable.button_onoff_indicator_off, image(R.id.to_btn2));

		send("1;7;3;Reverse;false;true;true;9;0;");
		// The third flag true replaces the speed text with **BLOCKED**, even though the speed is
		// 3.
		until(() -> text(R.id.speed_tv).equals("**BLOCKED**"));
		assertEquals(Color.GRAY, color(R.id.forward_btn));
		assertEquals(Color.CYAN, color(R.id.reverse_btn));
		assertEquals(android.R.drawable.btn_star_big_off, image(R.id.light_btn));
		assertEquals(android.R.drawable.ic_lock_silent_mode_off, image(R.id.sound_btn));
		assertEquals(View.INVISIBLE, visibility(R.id.to2_indicator));

		send("1;7;0;Reverse;false;true;false;9;0;");
		// Speed 0 lights idle even though the direction is still Reverse.
		until(() -> text(R.id.speed_tv).equals("Speed = 0"));
		assertEquals(Color.CYAN, color(R.id.idle_btn));
		assertEquals(Color.GRAY, color(R.id.reverse_btn));
	}

	@Test
	public void noTrainsAndTrainRemovedCloseAndFinish() throws Exception
	{
		for (String end : new String[] {"0;", "2;"})
		{
			startConnected();
			send(end);
			until(client::isFinishing);
			// -1 shows the client closed its end of the connection, and did not merely finish the
			// screen.
			assertEquals(-1, train.getInputStream().read());
			// Closed here so the next round accepts a new connection; close() later closes the
			// last one a second time, which is harmless.
			train.close();
		}
	}

	@Test
	public void buttonsSendTheirCommandsAndDisconnectCloses() throws Exception
	{
		startConnected();
		for (int id : new int[] {R.id.stop_btn, R.id.idle_btn, R.id.forward_btn, R.id.reverse_btn, R.id.light_btn,
				R.id.sound_btn, R.id.to_btn1, R.id.to_btn2, R.id.to_btn3, R.id.to_btn4, R.id.to_btn5, R.id.to_btn6,
				R.id.disconnect_btn})
			client.findViewById(id).performClick();
		assertTrue(client.isFinishing());
		// Trace: stop and idle both send 3, forward 4, reverse 5, light 9, sound 10, and turnouts
		// 1 to 6 send 6 with indexes 0 to 5. Every command carries train 0 because no setup
		// arrived. Disconnect adds nothing and closes the connection.
		assertEquals("3;0;3;0;4;0;5;0;9;0;10;0;6;0;6;1;6;2;6;3;6;4;6;5;", received());
	}

	@Test
	public void tiltSendsSpeedStepsUntilStopped() throws Exception
	{
		startConnected();
		tilt(1.0f);
		tilt(2.5f);
		// The three tilts of 1.0, 2.5 and 6.0 are expected to yield commands 1, 3 and 2 for train
		// 0.
		tilt(6.0f);
		controller.pause().stop();
		// Sent after stop, so this tilt must add nothing to what the server receives.
		tilt(6.0f);
		client.finish();
		assertEquals("1;0;3;0;2;0;", received());
	}
}
