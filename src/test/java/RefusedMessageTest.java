/*
 * Starts one server with default arguments for the whole class and joins alice and bob to it. It
 * then checks the window title, the window's opening text and the five hundred rounds in the start
 * message. The second test checks that an action sent to the other player's port, or an unknown
 * action, is logged and answered to neither player, and that the round then plays once both
 * actions are valid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

import org.junit.BeforeClass;
import org.junit.Test;

public class RefusedMessageTest {
	/**
	 * Set once by join and shared by both tests, which talk to the same server.
	 */
	static Players players;
	static String start;
	
	@BeforeClass
	public static void join() throws Exception {
		players = new Players();
		start = Players.receive(players.alice, 9876);
		// Bob's copy of the start message is read and dropped, so his later receives get the
		// round's reply instead.
		Players.receive(players.bob, 9875);
	}
	
	@Test
	public void startsInItsWindowWithFiveHundredRoundsByDefault(){
		assertEquals("TUC Stochastic Game", Players.screen().getTitle());
		assertTrue(Players.window().startsWith("Welcome!\nWaiting for the players to join..."));
		// "B", then the first state's letter, then the round count, which is 500 when no argument
		// is given.
		assertTrue(start, start.matches("B[ABC]500"));
	}
	
	@Test
	public void refusesAnActionToTheOtherPortAndAWrongAction() throws Exception {
		// Bob sends to alice's port 9876.
		Players.send(players.bob, 9876, "A");
		Players.awaitWindow("Wrongly sent Message.\nShould have been sent from alice instead of bob");
		Players.send(players.bob, 9875, "C");
		Players.awaitWindow("Wrong message received from bob");
		for (DatagramSocket player : new DatagramSocket[]{players.alice, players.bob}){
			player.setSoTimeout(1000);
			// Each socket waits a second and must get nothing, since neither refused message may
			// produce a reply.
			assertThrows(SocketTimeoutException.class, () -> player.receive(new DatagramPacket(new byte[200], 200)));
		}
		assertFalse(Players.window().contains("State : "));
		// The round is then played with the valid actions.
		Players.send(players.alice, 9876, "A");
		Players.send(players.bob, 9875, "B");
		assertTrue(Players.receive(players.alice, 9876).matches("T-?\\d+,B,[ABC]"));
		assertTrue(Players.receive(players.bob, 9875).matches("T-?\\d+,A,[ABC]"));
	}
	
}
