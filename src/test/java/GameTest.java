import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class GameTest {
	
	//TABLE[subgame][p1's action][p2's action] = {p1's payoff, p2's payoff}; chicken, prisoners, coordination
	static final int[][][][] TABLE = {
		{{{0,0},{4,1}},{{1,4},{3,3}}},
		{{{3,3},{0,5}},{{5,0},{1,1}}},
		{{{2,2},{0,-1}},{{-1,0},{7,7}}}};
	
	// The letter of each subgame, in the order of TABLE, read from "Subgame i was X" lines.
	static String[] letters(String text){
		String[] letters = new String[3];
		Matcher m = Pattern.compile("Subgame ([123]) was (\\w)").matcher(text);
		while (m.find()){letters[Integer.parseInt(m.group(1))-1]=m.group(2);}
		return letters;
	}
	
	static void assertNear(int[] expected, int[] outcome){
		for (int p=0; p<2; p++){
			assertTrue(Arrays.toString(outcome)+" vs "+Arrays.toString(expected), Math.abs(outcome[p]-expected[p])<=2);
		}
	}
	
	@Test
	public void eachLetterNamesExactlyOneSubgame(){
		for (int i=0; i<50; i++){
			String[] letters = letters(new Game().revealStates());
			Arrays.sort(letters);
			assertArrayEquals(new String[]{"A","B","C"}, letters);
		}
	}
	
	@Test
	public void outcomeIsTheSubgameTablePlusNoise(){
		Game game = new Game();
		List<String> letters = Arrays.asList(letters(game.revealStates()));
		String[] actions = {"A","B"};
		for (int s=0; s<3; s++){
			while (!game.getState().equals(letters.get(s))){game.transit();}
			for (int a1=0; a1<2; a1++){
				for (int a2=0; a2<2; a2++){
					for (int k=0; k<30; k++){assertNear(TABLE[s][a1][a2], game.getOutcome(actions[a1], actions[a2]));}
				}
			}
			// Any string but "B" counts as A.
			for (int k=0; k<30; k++){assertNear(TABLE[s][0][0], game.getOutcome("C", "b"));}
		}
	}
	
	@Test
	public void transitMovesWithProbabilityPointThreeAndReturnsTheNewState(){
		Game game = new Game();
		int moves = 0;
		for (int i=0; i<1000; i++){
			String before = game.getState();
			String after = game.transit();
			assertEquals(game.getState(), after);
			if (!after.equals(before)){moves++;}
		}
		// 300 expected; the bounds lie more than four standard deviations away.
		assertTrue("moves: "+moves, moves>240 && moves<360);
	}
	
}
