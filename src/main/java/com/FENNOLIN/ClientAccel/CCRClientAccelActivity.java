/*
 * Drives one train and six turnouts on a server over a TCP socket, using a screen of buttons and
 * the phone's tilt. onCreate binds the views and wires each button to a short semicolon-separated
 * command. It then connects on a background thread and starts ClientRead on the socket's input
 * stream. ClientRead splits each read on ";" and posts the fields to cHandler, which runs on the
 * UI thread and passes them to DataReceivedFromServer to repaint the controls or end the activity.
 * Commands go out through SendtoServer on the shared output stream, and finish closes the socket
 * and both streams before the activity ends.
 */
package com.FENNOLIN.ClientAccel;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CCRClientAccelActivity extends Activity {
	
	Socket ClientSocket;
	ClientRead readThread;
	DataInputStream input;
	DataOutputStream output;
	byte[] dataholder = new byte[512];
	String[] readMessage;
	/**
	 * Sized 20, but SetupTurnoutLabels fills only slots 0 to 5, and turnouts_count keeps the loops
	 * driven by server data within those six.
	 */
	ImageView[] turnouts = new ImageView[20];
	ImageButton[] turnoutButtons = new ImageButton[20];
	TextView[] turnoutLabels = new TextView[20];
	int result;
	/**
	 * Upper bound on the turnout labels and states taken from a server message; an assignment
	 * message with a larger label count ends the activity.
	 */
	int turnouts_count = 6;
	InetSocketAddress address;
	/**
	 * Stays "0" until a type-3 server message assigns an id; every train command appends it after
	 * the command code.
	 */
	String train_id = "0";
	private static final String TAG = "ClientActivity";
	TextView trainID;
	
	Button stop;
	Button forward;
	Button reverse;
	Button idle;
	ImageButton light;
	ImageButton sound;
	Button disconnect;
	TextView speedLabel;
	
	/**
	 * Bundle key under which a MESSAGE_TOAST message carries its text.
	 */
	public static final String TOAST = "toast";
	/**
	 * The what codes that cHandler handles; ClientRead posts MESSAGE_READ.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_TOAST = 5;
	
	private SensorManager sensorManager;
	private Sensor sensor;
	/**
	 * Holds the truncated speed-step value of the last accelerometer reading.
	 */
	private float y;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client);
		// The target address is the extra that IPSelect puts on the launching intent.
		address = (InetSocketAddress) this.getIntent().getExtras().get("com.FENNOLIN.ClientAccel.connection");
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Takes the first accelerometer listed, so the device needs at least one, since get(0) on
		// an empty list throws.
		sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		Log.e("TAG","Past the bundle");	
		
		stop = (Button) findViewById(R.id.stop_btn);
		forward = (Button) findViewById(R.id.forward_btn);
		reverse = (Button) findViewById(R.id.reverse_btn);
		idle = (Button) findViewById(R.id.idle_btn);
		light = (ImageButton) findViewById(R.id.light_btn);
		sound = (ImageButton) findViewById(R.id.sound_btn);
		disconnect = (Button) findViewById(R.id.disconnect_btn);
		speedLabel = (TextView) findViewById(R.id.speed_tv);
		trainID = (TextView) findViewById(R.id.trainNum_tv);
		// Must run before the turnout listeners below are set, because it fills turnoutButtons;
		// without it those slots are null.
		SetupTurnoutLabels();
		
		stop.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Sends command 3 with the train id; the accelerometer listener sends the same
				// command in its middle band.
				SendtoServer("3;" + train_id);			
			}	
		} );

		idle.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Idle has no command of its own and sends exactly what Stop sends.
				stop.performClick();			
			}
		} );

		forward.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				SendtoServer("4;" + train_id);
			}
		} );

		reverse.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SendtoServer("5;"+ train_id);
			}
		} );

		light.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SendtoServer("9;" + train_id);			
			}
		} );

		sound.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SendtoServer("10;" + train_id);
			}
		} );
		Log.e("Tag", "Past the control buttons");
		
		// Turnout commands carry the turnout index, 0 to 5, in place of the train id.
		turnoutButtons[0].setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SendtoServer("6;0");
			}
		});
		
		turnoutButtons[1].setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SendtoServer("6;1");
			}
		});
		
		turnoutButtons[2].setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SendtoServer("6;2");
			}
		});
		
		turnoutButtons[3].setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SendtoServer("6;3");
			}
		});
		
		turnoutButtons[4].setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SendtoServer("6;4");
			}
		});
		
		turnoutButtons[5].setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SendtoServer("6;5");
			}
		});
		
		disconnect.setOnClickListener(new View.OnClickListener() 
		{
		
			public void onClick(View v) 
			{
				// Goes through the overridden finish, which closes the socket and streams first.
				finish();			
			}
		} );
		
		Log.e("TAG","Past the turnout buttons");	

		Log.e("TAG","Past the address getting");
		// The connect runs on its own thread, so a slow or unreachable server does not hold up the
		// UI thread. On any failure the activity finishes.
		new Thread()
		{
			public void run()
			{
				try
				{
					Log.e("TAG",address.toString());
					Log.e("TAG", "inside the try");
					ClientSocket = new Socket();
					Log.e("TAG", "Socket created....not connected");
					ClientSocket.connect(address);
					Log.e("TAG", "Past socket connect");
					input = new DataInputStream(ClientSocket.getInputStream());
					output = new DataOutputStream(ClientSocket.getOutputStream());
					Log.e("TAG", "Past input and output gets...");
					// ClientRead starts its own thread in its constructor; from here on, socket
					// data arrives at cHandler as MESSAGE_READ with the fields split on ";".
					readThread = new ClientRead(input,ClientSocket,cHandler);
					Log.e("TAG","Past thread creation");
				}
				catch(Exception e)
				{
					Log.e("TAG","Inside the catch");
					e.printStackTrace();
					finish();
				}
			}
		}.start();
	}
	
	/**
	 * Created while the activity is built on the main thread, so it handles messages there, which
	 * lets DataReceivedFromServer change views with data posted from the reader thread.
	 */
	private final Handler cHandler = new Handler()
	{	
		public void handleMessage(Message msg)
		{
			Log.e("TAG","inside handler");
			
			switch (msg.what)
			{
			case MESSAGE_READ:
		    	// An array of the fields from one read; field 0 selects the branch in
		    	// DataReceivedFromServer.
		    	readMessage = (String[]) msg.obj;
		    	Log.e("TAG","readMessage stored");
		    	DataReceivedFromServer();
		    	break;
			case MESSAGE_TOAST:
				Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
				break;
		    }
		}
	};
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Registered here and removed in onStop; SENSOR_DELAY_GAME gives a fast event rate, and
		// each event sends one command.
		sensorManager.registerListener(accelerationListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	@Override
	protected void onStop() 
	{
		sensorManager.unregisterListener(accelerationListener);
		super.onStop();
	}
	
	private SensorEventListener accelerationListener = new SensorEventListener() 
	{
		
		public void onAccuracyChanged(Sensor sensor, int acc) 
		{
		}
	
		public void onSensorChanged(SensorEvent event) 
		{
			// Scales the y-axis reading so that 9.5 maps to 15 steps, then truncates. For example,
			// 3.0 gives 4.74, so 4; 1.0 gives 1.58, so 1; 4.0 gives 6.32, so 6.
			y = (int)((event.values[1] / 9.5) * 15.0); 	// # of speed steps
			
			// The three branches cover every value, so each event sends exactly one command: 3 or
			// 4 sends command 3, as Stop does; 2 or less sends command 1; 5 or more sends command
			// 2. With the examples above, 3.0 sends 3, 1.0 sends 1 and 4.0 sends 2.
			if ((y < 5) && (y > 2))
			{
				SendtoServer("3;" + train_id);
			}
			else if (y <= 2)
			{
				SendtoServer("1;" + train_id);
			}
			else if (y >= 5)
			{
				SendtoServer("2;" + train_id);
			}
		}	
	};
	
	private void SetupTurnoutLabels()
	{
		// Slots 0 to 5 follow the to1 to to6 ids in order, so array index n stands for turnout n+1
		// on screen.
		turnouts[0] = (ImageView)findViewById(R.id.to1_indicator);
		turnouts[1] = (ImageView)findViewById(R.id.to2_indicator);
		turnouts[2] = (ImageView)findViewById(R.id.to3_indicator);
		turnouts[3] = (ImageView)findViewById(R.id.to4_indicator);
		turnouts[4] = (ImageView)findViewById(R.id.to5_indicator);
		turnouts[5] = (ImageView)findViewById(R.id.to6_indicator);
		
		// All indicators start hidden until an update message names the current turnout.
		turnouts[0].setVisibility(android.view.View.INVISIBLE);
		turnouts[1].setVisibility(android.view.View.INVISIBLE);
		turnouts[2].setVisibility(android.view.View.INVISIBLE);
		turnouts[3].setVisibility(android.view.View.INVISIBLE);
		turnouts[4].setVisibility(android.view.View.INVISIBLE);
		turnouts[5].setVisibility(android.view.View.INVISIBLE);
	 
		turnoutLabels[0] = (TextView)findViewById(R.id.to1_label);
		turnoutLabels[1] = (TextView)findViewById(R.id.to2_label);
		turnoutLabels[2] = (TextView)findViewById(R.id.to3_label);
		turnoutLabels[3] = (TextView)findViewById(R.id.to4_label);
		turnoutLabels[4] = (TextView)findViewById(R.id.to5_label);
		turnoutLabels[5] = (TextView)findViewById(R.id.to6_label);
		
		turnoutButtons[0] = (ImageButton)findViewById(R.id.to_btn1);
		turnoutButtons[1] = (ImageButton)findViewById(R.id.to_btn2);
		turnoutButtons[2] = (ImageButton)findViewById(R.id.to_btn3);
		turnoutButtons[3] = (ImageButton)findViewById(R.id.to_btn4);
		turnoutButtons[4] = (ImageButton)findViewById(R.id.to_btn5);
		turnoutButtons[5] = (ImageButton)findViewById(R.id.to_btn6);
		
	}
	
	/**
	 * Acts on one split server message according to its first field: 0 and 2 close the connection
	 * and finish, 1 repaints the controls, and 3 sets the train id and the turnout labels. Any
	 * other code is ignored.
	 */
	public void DataReceivedFromServer()
	{
		Log.e("TAG", "Inside DataReceivedFromServer()");
		Log.e("TAG", readMessage[0]);

		if (readMessage[0].equals("0"))
		{
			// ClientSocket is set to null after closing, so the finish call below skips closing it
			// again.
			if (ClientSocket != null)
			{
				try 
				{
					input.close();
					output.close();
					ClientSocket.close();
					ClientSocket = null;
				} 
				catch (Exception e) 
				{
					Log.e(TAG,"Error closing ClientSocket");
				}
			}
			
			Log.e(TAG,"No trains on the track");
			finish();
		}
		else if (readMessage[0].equals("1")) //received update
		{ 
			// Update fields by position: 2 speed, 3 direction, 4 light, 5 sound, 6 blocked flag, 7
			// current turnout, 8 count of turnout states, then one state per turnout from 9 on. A
			// direction other than Reverse or Forward leaves the button colours as they were.
			if (readMessage[3].equals("Reverse"))
			{
				forward.setBackgroundColor(Color.GRAY);
				idle.setBackgroundColor(Color.GRAY);
				reverse.setBackgroundColor(Color.CYAN);
			}
			else if (readMessage[3].equals("Forward"))
			{
				forward.setBackgroundColor(Color.CYAN);
				idle.setBackgroundColor(Color.GRAY);
				reverse.setBackgroundColor(Color.GRAY);
			}
			
			// When not blocked, a speed of "0" overrides the direction colours and highlights
			// idle; when blocked, the label shows **BLOCKED** and the colours stay as the
			// direction set them.
			if (readMessage[6].equals("false"))
			{
				speedLabel.setText("Speed = " + readMessage[2]);
				if (readMessage[2].equals("0"))
				{
					forward.setBackgroundColor(Color.GRAY);
					reverse.setBackgroundColor(Color.GRAY);
					idle.setBackgroundColor(Color.CYAN);
				}
			}
			else
			{
				speedLabel.setText("**BLOCKED**");
			}
			
			if (readMessage[4].equals("false"))
			{
				light.setImageResource(android.R.drawable.btn_star_big_off);
			}
			else
			{
				light.setImageResource(android.R.drawable.btn_star_big_on);
			}
			
			if (readMessage[5].equals("false"))
			{
				sound.setImageResource(android.R.drawable.ic_lock_silent_mode);
			}
			else 
			{
				sound.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
			}
			
			// Shows only the indicator for the named turnout, and a value outside 0 to 5 hides all
			// six. A non-numeric field throws NumberFormatException here.
			int current_turnout = Integer.parseInt(readMessage[7]);
			switch(current_turnout)
			{
			case 0:
				Log.e("TAG", "case 0");
				turnouts[0].setVisibility(android.view.View.VISIBLE);
				turnouts[1].setVisibility(android.view.View.INVISIBLE);
				turnouts[2].setVisibility(android.view.View.INVISIBLE);
				turnouts[3].setVisibility(android.view.View.INVISIBLE);
				turnouts[4].setVisibility(android.view.View.INVISIBLE);
				turnouts[5].setVisibility(android.view.View.INVISIBLE);
				break;
			case 1:
				Log.e("TAG", "case 1");
				turnouts[0].setVisibility(android.view.View.INVISIBLE);
				turnouts[1].setVisibility(android.view.View.VISIBLE);
				turnouts[2].setVisibility(android.view.View.INVISIBLE);
				turnouts[3].setVisibility(android.view.View.INVISIBLE);
				turnouts[4].setVisibility(android.view.View.INVISIBLE);
				turnouts[5].setVisibility(android.view.View.INVISIBLE);
				break;
			case 2:
				Log.e("TAG", "case 2");
				turnouts[0].setVisibility(android.view.View.INVISIBLE);
				turnouts[1].setVisibility(android.view.View.INVISIBLE);
				turnouts[2].setVisibility(android.view.View.VISIBLE);
				turnouts[3].setVisibility(android.view.View.INVISIBLE);
				turnouts[4].setVisibility(android.view.View.INVISIBLE);
				turnouts[5].setVisibility(android.view.View.INVISIBLE);
				break;
			case 3:
				Log.e("TAG", "case 3");
				turnouts[0].setVisibility(android.view.View.INVISIBLE);
				turnouts[1].setVisibility(android.view.View.INVISIBLE);
				turnouts[2].setVisibility(android.view.View.INVISIBLE);
				turnouts[3].setVisibility(android.view.View.VISIBLE);
				turnouts[4].setVisibility(android.view.View.INVISIBLE);
				turnouts[5].setVisibility(android.view.View.INVISIBLE);
				break;
			case 4:
				Log.e("TAG", "case 4");
				turnouts[0].setVisibility(android.view.View.INVISIBLE);
				turnouts[1].setVisibility(android.view.View.INVISIBLE);
				turnouts[2].setVisibility(android.view.View.INVISIBLE);
				turnouts[3].setVisibility(android.view.View.INVISIBLE);
				turnouts[4].setVisibility(android.view.View.VISIBLE);
				turnouts[5].setVisibility(android.view.View.INVISIBLE);
				break;
			case 5:
				Log.e("TAG", "case 5");
				turnouts[0].setVisibility(android.view.View.INVISIBLE);
				turnouts[1].setVisibility(android.view.View.INVISIBLE);
				turnouts[2].setVisibility(android.view.View.INVISIBLE);
				turnouts[3].setVisibility(android.view.View.INVISIBLE);
				turnouts[4].setVisibility(android.view.View.INVISIBLE);
				turnouts[5].setVisibility(android.view.View.VISIBLE);
				break;
			default:
				turnouts[0].setVisibility(android.view.View.INVISIBLE);
				turnouts[1].setVisibility(android.view.View.INVISIBLE);
				turnouts[2].setVisibility(android.view.View.INVISIBLE);
				turnouts[3].setVisibility(android.view.View.INVISIBLE);
				turnouts[4].setVisibility(android.view.View.INVISIBLE);
				turnouts[5].setVisibility(android.view.View.INVISIBLE);
				break;
			}		
			
			// Capping at turnouts_count and checking the array length keep both indices in range.
			// For example, "1;7;12;Forward;true;false;false;2;3;top;side;top" shows speed 12,
			// light on and the third indicator, and sets buttons 0 and 2 on and button 1 off.
			int turnout_states = Math.min(Integer.parseInt(readMessage[8]), turnouts_count);
			for (int i = 0; i < turnout_states && 9 + i < readMessage.length; i++)
			{
				if (readMessage[9+i].equals("top"))
				{
					turnoutButtons[i].setImageResource(android.R.drawable.button_onoff_indicator_on);
				}
				else
				{
					turnoutButtons[i].setImageResource(android.R.drawable.button_onoff_indicator_off);
				}
			}
		}
		else if (readMessage[0].equals("2")) // remove train
		{
			if (ClientSocket != null)
			{
				try 
				{
					ClientSocket.close();
					output.close();
					input.close();
					ClientSocket = null;
				} 
				catch (Exception e) 
				{
					Log.e(TAG,"Error closing ClientSocket");
				}
			}
			
			Log.e(TAG,"Train removed by server");
			finish();
		}
		else if (readMessage[0].equals("3"))
		{
			// Assignment message: field 1 is the train id used in later commands, field 2 is the
			// label count, and the labels start at field 3.
			train_id = readMessage[1];
			trainID.setText(train_id);
			
			// A label count above turnouts_count ends the activity instead of writing past the six
			// filled label slots.
			if (Integer.parseInt(readMessage[2]) > turnouts_count)
			{
				Log.e(TAG, "Issue with turnouts not mattching current client");
				finish();
				return;
			}
			
			int label_count = Integer.parseInt(readMessage[2]);
			// Labels beyond the fields received are skipped, so a short message leaves the
			// remaining labels as they were.
			for (int i = 0; i < label_count && i + 3 < readMessage.length; i ++)
			{
				turnoutLabels[i].setText(readMessage[i+3]);
			}
		}
	}
	
	private void SendtoServer(String command)
	{
		try
		{
			Log.e("TAG", "writing to server..." );
			// writeBytes sends the low byte of each char. Each command ends with ";", so commands
			// sent back to back can be told apart. Write failures are only logged.
			output.writeBytes(command + ";");
		}
		catch(Exception e)
		{
			Log.e(TAG,"Issue sending message");
		}
	}
	
	/**
	 * Closes the socket, output and input in turn, each in its own try so that one failure does
	 * not stop the rest, then ends the activity. It is also reached from the connect thread when
	 * the connect fails and from server messages 0 and 2.
	 */
	public void finish ()
	{
		if (ClientSocket != null)
		{
			try 
			{
				ClientSocket.close();
				ClientSocket = null;
			} 
			catch (Exception e) 
			{
				Log.e("TAG","Error closing socket");
			}
		}
		
		if (output != null)
		{
			try 
			{
				output.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		if (input != null)
		{
			try 
			{
				input.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		super.finish();
	}
	
}
