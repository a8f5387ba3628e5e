/*
 * Runs a server for two rounds, with alice playing A then B and bob playing B twice. Each round's
 * two replies must swap the players' actions and agree on the next state. The end message must
 * carry each player's summed payoffs. The window must log the joining, countdown, messages, state,
 * averages and result. Each payoff must lie within 2 of the table entry for the subgame its state
 * letter names.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UDPServerTest {
	
	@Test
	public void playsAWholeGameOfTwoRounds() throws Exception {
		// The argument "2" sets the number of rounds.
		Players players = new Players("2");
		String start = Players.receive(players.alice, 9876);
		assertEquals(start, Players.receive(players.bob, 9875));
		assertTrue(start, start.matches("B[ABC]2"));
		String[] actions1 = {"A","B"}, actions2 = {"B","B"};
		String[] states = new String[2];
		int[][] payoffs = new int[2][2];
		// The letter follows the leading "B", so index 1 of "BA2" gives "A".
		String state = start.substring(1,2);
		for (int r=0; r<2; r++){
			// Stored before state is replaced, so the payoffs are checked against the state the
			// round was played in.
			states[r] = state;
			Players.send(players.alice, 9876, actions1[r]);
			Players.send(players.bob, 9875, actions2[r]);
			// "T<own payoff>,<opponent's action>,<next state>"
			String[] t1 = Players.receive(players.alice, 9876).substring(1).split(",");
			String[] t2 = Players.receive(players.bob, 9875).substring(1).split(",");
			assertEquals(actions2[r], t1[1]);
			assertEquals(actions1[r], t2[1]);
			assertEquals(t1[2], t2[2]);
			assertTrue(t1[2].matches("[ABC]"));
			payoffs[r] = new int[]{Integer.parseInt(t1[0]), Integer.parseInt(t2[0])};
			state = t1[2];
		}
		// For payoffs {3,0} then {1,1}, the sums are 4 and 1, so the end message is "E4,1" and the
		// window names alice with "4-1".
		int sum1 = payoffs[0][0]+payoffs[1][0], sum2 = payoffs[0][1]+payoffs[1][1];
		String end = "E"+sum1+","+sum2;
		assertEquals(end, Players.receive(players.alice, 9876));
		assertEquals(end, Players.receive(players.bob, 9875));
		
		// Waits for the last subgame line, because the letters are read from the window below.
		Players.awaitWindow("Subgame 3 was");
		String window = Players.window();
		assertTrue(window, window.contains("alice has joined the game as player 1.\nbob has joined the game as player 2."
			+"\nFirst state of the stochastic game : "+start.charAt(1)+"\nGame starting in...\n3\n2\n1\n0\nThe game has begun!"));
		assertTrue(window, window.contains("Message received from bob : B"));
		assertTrue(window, window.contains("Time waiting for alice to respond : "));
		assertTrue(window, window.contains("State : "+state));
		assertTrue(window, window.contains("The game has ended!\nAverage time of alice to take action : "));
		assertTrue(window, window.contains("Average time of bob to take action : "));
		String score = sum1+"-"+sum2;
		assertTrue(window, window.contains(sum1==sum2 ? "It is a draw : "+score
			: "The winner is "+(sum1>sum2 ? "alice" : "bob")+". \nScore : "+score));
		// Each round's payoffs come from the table of the subgame that its state letter names; alice
		// plays A then B (index r), bob plays B (index 1).
		List<String> letters = Arrays.asList(GameTest.letters(window));
		for (int r=0; r<2; r++){
			// If states[0] is "B" and the letters are C, B, A, then index 1 (prisoners) with A
			// against B expects {0,5}.
			GameTest.assertNear(GameTest.TABLE[letters.indexOf(states[r])][r][1], payoffs[r]);
		}
	}
	
}
