/*
 * A plain stand-in for the train server, which commands the trains and is not on these machines.
 * Not the real server: it serves one client and sends only what is typed to it.
 *
 * java stubs/TrainServer.java PORT TRAIN LABEL...
 *
 * Listens on loopback PORT, takes one client, sends it the setup "3;TRAIN;N;LABEL...;" (N labels),
 * prints each command as it arrives, sends each line typed on the console as one message, and when
 * the console input ends sends "2;" (train removed) and closes.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TrainServer
{
	public static void main(String[] args) throws IOException
	{
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress()))
		{
			System.out.println("Waiting for the client on port " + server.getLocalPort());
			try (Socket client = server.accept())
			{
				OutputStream out = client.getOutputStream();
				StringBuilder setup = new StringBuilder("3;" + args[1] + ";" + (args.length - 2) + ";");
				for (int i = 2; i < args.length; i++)
					setup.append(args[i]).append(';');
				send(out, setup.toString());

				Thread commands = new Thread(() -> {
					byte[] data = new byte[512];
					try
					{
						InputStream in = client.getInputStream();
						for (int n; (n = in.read(data)) > 0; )
							System.out.println("command: " + new String(data, 0, n, StandardCharsets.US_ASCII));
					}
					catch (IOException e)
					{
					}
					System.out.println("The client closed the connection.");
				});
				commands.setDaemon(true);
				commands.start();

				BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
				for (String line; (line = console.readLine()) != null; )
					send(out, line);
				send(out, "2;");
			}
		}
	}

	private static void send(OutputStream out, String message) throws IOException
	{
		out.write(message.getBytes(StandardCharsets.US_ASCII));
		out.flush();
		System.out.println("sent: " + message);
	}
}
