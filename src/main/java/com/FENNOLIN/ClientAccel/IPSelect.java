/*
 * Asks for a server address and port, and on Connect starts CCRClientAccelActivity with an
 * InetSocketAddress built from them, then closes itself. A port that does not parse, or any other
 * exception while building the address, shows an error dialog and stays on this screen.
 */
package com.FENNOLIN.ClientAccel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.net.InetSocketAddress;

public class IPSelect extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		

		final AlertDialog.Builder error_Dialog = new AlertDialog.Builder(this);
		error_Dialog.setTitle(R.string.error_Dialog_title);
		error_Dialog.setMessage(R.string.error_Dialog_message);
		error_Dialog.setPositiveButton(R.string.error_Dialog_ok, null);
		
		final EditText ip = (EditText) findViewById(R.id.ip_addr);
		final EditText port = (EditText) findViewById(R.id.port_et);
		Button btnConnect = (Button) findViewById(R.id.connect_btn);

		btnConnect.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				try 
				{
					Log.e("TAG","INSIDE TRY");
					
					String ipA;	
					ipA = ip.getText().toString();
				
					Log.e("TAG", ipA);
					Log.e("TAG","Past getting ip text");
					
					// The InetSocketAddress constructor resolves the host name here, and a port
					// outside 0 to 65535 throws IllegalArgumentException, which the catch turns
					// into the dialog.
					InetSocketAddress connection = new InetSocketAddress(ipA,Integer.parseInt(port.getText().toString()));
					Log.e("TAG",connection.toString());
					Log.e("TAG", "Past creating socket address");
					
					Intent MainForm = new Intent(IPSelect.this,CCRClientAccelActivity.class);
					Log.e("TAG","Past creating new intent");
					// This extra key must match the one CCRClientAccelActivity reads in onCreate.
					MainForm.putExtra("com.FENNOLIN.ClientAccel.connection",connection);
					Log.e("TAG","Past putting connection with intent");
					 
					IPSelect.this.startActivity(MainForm);
					IPSelect.this.finish();
				} 
				catch (Exception e) 
				{
					Log.e("TAG", "Exception: " + e.toString());
					error_Dialog.show();
				}
			}
		});
	
	}
}
