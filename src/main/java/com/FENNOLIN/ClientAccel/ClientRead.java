package com.FENNOLIN.ClientAccel;

import android.os.Handler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * This thread reads the socket and hands each read to the activity's handler. The constructor
 * starts it, so no caller should call start again.
 */
public class ClientRead extends Thread
{
	private Socket socket = null;
	private DataInputStream streamIn = null;
	private byte[] data = new byte[512];
	private final Handler cHandler;
	
	public ClientRead (DataInputStream in, Socket clientSocket, Handler handler)
	{
		socket = clientSocket;
		streamIn = in;
		cHandler = handler;
		this.start();
	}
	
	public void close()
	{
		Log.e("TAG","Inside CLose...");
		try 
		{
			if (streamIn != null)
				streamIn.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void run()
    {
        int result;
        String s;
        
        Log.e("Tag","inside run");
        while(true)
        {
            try
            {
            	Log.e("Tag", "INSIDE TRY");
            	// Only the bytes this read returned are decoded. The end of the stream ends the loop.
            	result = streamIn.read(data);
            	if (result == -1)
            		throw new EOFException();
            	Log.e("TAG","Past read...");
            	s = new String(data,0,result,"US-ASCII");
            	String[] info = s.split(";");

            	// result travels as arg1. The split fields go to the UI thread as MESSAGE_READ.
            	cHandler.obtainMessage(CCRClientAccelActivity.MESSAGE_READ,result, -1,info).sendToTarget();
            }
            catch (IOException ioe)
            {
            	Log.e("Tag","IO Exception");
               // The loop ends only through this handler, on the first IOException or the end of
               // the stream. It closes the stream and socket it was given, then breaks.
               if (equals(null))
               {
                      this.interrupt();
               }
               
               try 
               {
            	   if (streamIn != null)
            		   streamIn.close();
            	   
            	   if (socket != null)
            		   socket.close();
            	   
            	   close();
            	   interrupt();
               }
               catch (IOException ex)
               {
            	   close();
            	   interrupt();   
               }
               
               break;
            }
        }
    }
}
