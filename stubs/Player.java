// Stand-in for a player's program, which is not part of this repository: a console player that
// joins the server on localhost, sends each line of standard input as its action and prints all
// that the server sends it. Run it with: java stubs/Player.java NAME
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Player {
	
	public static void main(String[] args) throws Exception {
		DatagramSocket socket = new DatagramSocket();
		InetAddress server = InetAddress.getByName("localhost");
		send(socket, server, 9876, args[0]);
		// "P" plus player number plus the port to send actions to, e.g. "P19876".
		String reply = receive(socket);
		int port = Integer.parseInt(reply.substring(2));
		// "B" plus the first state's letter plus the number of rounds, e.g. "BA500".
		int rounds = Integer.parseInt(receive(socket).substring(2));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (int i=0; i<rounds; i++){
			String action = in.readLine();
			if (action==null){
				System.out.println("No more actions on standard input.");
				return;
			}
			send(socket, server, port, action);
			receive(socket);
		}
		receive(socket);
		socket.close();
	}
	
	private static void send(DatagramSocket socket, InetAddress server, int port, String message) throws Exception {
		byte[] data = message.getBytes("UTF-8");
		socket.send(new DatagramPacket(data, data.length, server, port));
	}
	
	// Waits for the next message from the server and prints it.
	private static String receive(DatagramSocket socket) throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[200], 200);
		socket.receive(packet);
		String message = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
		System.out.println(message);
		return message;
	}
	
}
