/*
 * Checks IPSelect, the form that turns typed host and port text into a started client. The
 * launcher must open it. A good address starts the client with an InetSocketAddress extra and
 * finishes the form. An empty port shows an error dialog and leaves the form open. connect() is
 * shared with ClientTest and Launch, so every path starts the client through the same button press
 * a user makes.
 */
package com.FENNOLIN.ClientAccel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IPSelectTest
{
	/** Types host and port into IPSelect's form and presses Connect, as a user does. */
	static IPSelect connect(String host, String port)
	{
		// setupActivity runs create through resume, so the views exist before any text is typed
		// into them.
		IPSelect picker = Robolectric.setupActivity(IPSelect.class);
		((EditText) picker.findViewById(R.id.ip_addr)).setText(host);
		((EditText) picker.findViewById(R.id.port_et)).setText(port);
		picker.findViewById(R.id.connect_btn).performClick();
		return picker;
	}

	@Test
	public void launcherShowsTheForm()
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.FENNOLIN.ClientAccel");
		// The package's launch intent has to name IPSelect as its component.
		assertEquals(IPSelect.class.getName(), launch.getComponent().getClassName());
		IPSelect picker = Robolectric.buildActivity(IPSelect.class, launch).setup().get();
		assertTrue(picker.findViewById(R.id.ip_addr) instanceof EditText);
		assertTrue(picker.findViewById(R.id.port_et) instanceof EditText);
		assertTrue(picker.findViewById(R.id.connect_btn).isShown());
	}

	@Test
	public void goodAddressStartsTheClientAndFinishes()
	{
		IPSelect picker = connect("127.0.0.1", "4000");
		Intent started = shadowOf(picker).getNextStartedActivity();
		assertEquals(CCRClientAccelActivity.class.getName(), started.getComponent().getClassName());
		// The extra holds a parsed address: port text "4000" becomes the number 4000 on host
		// 127.0.0.1.
		assertEquals(new InetSocketAddress("127.0.0.1", 4000),
				started.getSerializableExtra("com.FENNOLIN.ClientAccel.connection"));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void emptyPortShowsTheErrorDialog()
	{
		IPSelect picker = connect("127.0.0.1", "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(picker.getString(R.string.error_Dialog_title), shadowOf(dialog).getTitle().toString());
		assertEquals(picker.getString(R.string.error_Dialog_message), shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// No activity starts and the form stays open, so the user can still correct the port.
		assertNull(shadowOf(picker).getNextStartedActivity());
		assertFalse(picker.isFinishing());
	}
}
