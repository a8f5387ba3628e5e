import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Two players on loopback, alice and bob, joined to a server that runs UDPServer.main on a thread.
 */
class Players {
	final DatagramSocket alice, bob;
	
	Players(String... args) throws Exception {
		new Thread(() -> UDPServer.main(args)).start();
		awaitWindow("Waiting for the players to join...");
		alice = new DatagramSocket();
		bob = new DatagramSocket();
		alice.setSoTimeout(10000);
		bob.setSoTimeout(10000);
		send(alice, 9876, "alice");
		assertEquals("P19876", receive(alice, 9876));
		send(bob, 9876, "bob");
		assertEquals("P29875", receive(bob, 9875));
	}
	
	static void send(DatagramSocket player, int port, String message) throws IOException {
		byte[] data = message.getBytes("UTF-8");
		player.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
	}
	
	// The next message to the player, which must come from the given server port.
	static String receive(DatagramSocket player, int fromPort) throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[200], 200);
		player.receive(packet);
		assertEquals(fromPort, packet.getPort());
		return new String(packet.getData(), 0, packet.getLength(), "UTF-8");
	}
	
	static Screen screen(){
		for (Frame frame : Frame.getFrames()){
			if (frame instanceof Screen){return (Screen) frame;}
		}
		return null;
	}
	
	// The window's text so far; empty while the window is being made.
	static String window(){
		Screen screen = screen();
		return screen==null || screen.ta==null ? "" : screen.ta.getText();
	}
	
	static void awaitWindow(String text) throws InterruptedException {
		long end = System.currentTimeMillis()+10000;
		while (!window().contains(text)){
			if (System.currentTimeMillis()>end){fail("The window lacks \""+text+"\":\n"+window());}
			Thread.sleep(50);
		}
	}
	
}
