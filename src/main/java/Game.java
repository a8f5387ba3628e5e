import java.util.Random;

/**
 * Stochastic game of three 2x2 subgames (chicken, prisoners, coordination). Players see only a
 * random letter per subgame, never its index.
 */
public class Game{
	
	//payoff[state][p1's action][p2's action][0 for player 1] (1 for player 2)
	private int[][][][] payoff;
	private int chicken=0, prisoners=1, coordination=2;
	private int actionA=0, actionB=1;
	private int rowPlayer=0, columnPlayer=1;
	private int state=0;
	private double transProb=0.3;
	private String[] encoded;
	
	public Game(){
		// Dimensions are 3 states x 2 row actions x 2 column actions x 2 players.
		payoff = new int[3][2][2][2];
		payoff[chicken][actionA][actionA][rowPlayer]=0;
		payoff[chicken][actionA][actionA][columnPlayer]=0;
		payoff[chicken][actionA][actionB][rowPlayer]=4;
		payoff[chicken][actionA][actionB][columnPlayer]=1;
		payoff[chicken][actionB][actionA][rowPlayer]=1;
		payoff[chicken][actionB][actionA][columnPlayer]=4;
		payoff[chicken][actionB][actionB][rowPlayer]=3;
		payoff[chicken][actionB][actionB][columnPlayer]=3;
		
		payoff[prisoners][actionA][actionA][rowPlayer]=3;
		payoff[prisoners][actionA][actionA][columnPlayer]=3;
		payoff[prisoners][actionA][actionB][rowPlayer]=0;
		payoff[prisoners][actionA][actionB][columnPlayer]=5;
		payoff[prisoners][actionB][actionA][rowPlayer]=5;
		payoff[prisoners][actionB][actionA][columnPlayer]=0;
		payoff[prisoners][actionB][actionB][rowPlayer]=1;
		payoff[prisoners][actionB][actionB][columnPlayer]=1;
		
		payoff[coordination][actionA][actionA][rowPlayer]=2;
		payoff[coordination][actionA][actionA][columnPlayer]=2;
		payoff[coordination][actionA][actionB][rowPlayer]=0;
		payoff[coordination][actionA][actionB][columnPlayer]=-1;
		payoff[coordination][actionB][actionA][rowPlayer]=-1;
		payoff[coordination][actionB][actionA][columnPlayer]=0;
		payoff[coordination][actionB][actionB][rowPlayer]=7;
		payoff[coordination][actionB][actionB][columnPlayer]=7;
		
		//Randomly assigns the symbols A, B, C to the three subgames
		encoded = new String[3];
		Random rng = new Random();
		String[] symbols = {"A","B","C"};
		// encoded becomes a random permutation, so each of A, B, C names exactly one subgame. With
		// firstIndex=1 and secondIndex=0, encoded is {"B","A","C"}.
		int firstIndex = rng.nextInt(3);
		encoded[0]=symbols[firstIndex];
		String[] others = {"",""};
		int index=0;
		for (int i=0; i<3; i++){
			if (i!=firstIndex){
				others[index]=symbols[i];
				index++;
			}
		}
		int secondIndex=rng.nextInt(2);
		encoded[1]=others[secondIndex];
		for (int i=0; i<2; i++){
			if (i!=secondIndex){
				encoded[2]=others[i];
			}
		}
		
		//Chooses the initial state of the game
		// The starting subgame is drawn separately from the letter assignment.
		state=rng.nextInt(3);
	}
	
	/**
	* Gets the outcome of both players' actions
	* 
	* @param actionP1 player 1's action
	* @param actionP2 player 2's action
	* @return int array with the outcome for player 1 and 2
	*/
	public int[] getOutcome(String actionP1, String actionP2){
		int[] outcome = new int[2];
		Random rng = new Random();
		int p1Action=actionA, p2Action=actionA;
		// Any string other than "B", including "A", counts as action A.
		if (actionP1.equals("B")){p1Action=actionB;}
		if (actionP2.equals("B")){p2Action=actionB;}
		//Adds random noise in [-2, 2] to the values
		int noise1 = rng.nextInt(3);
		double sign1 = rng.nextDouble();
		if (sign1<0.5){noise1=-noise1;}
		int noise2 = rng.nextInt(3);
		double sign2 = rng.nextDouble();
		if (sign2<0.5){noise2=-noise2;}
		outcome[0]=payoff[state][p1Action][p2Action][rowPlayer]+noise1;
		outcome[1]=payoff[state][p1Action][p2Action][columnPlayer]+noise2;
		return outcome;
	}
	
	/**
	* Transitions to a new state
	* 
	* @return String that encodes the state
	*/
	public String transit(){
		Random rng = new Random();
		double roll = rng.nextDouble();
		// With transProb 0.3 the state moves with probability 0.3, to each other subgame with
		// 0.15, and stays with 0.7.
		if (roll<transProb){
			int[] otherStates = new int[2];
			int pos=0;
			for (int i=0; i<3; i++){
				if (i!=state){
					otherStates[pos]=i;
					pos++;
				}
			}
			double coin = rng.nextDouble();
			if (coin<0.5){
				state = otherStates[0];
			}else{
				state = otherStates[1];
			}
		}
		// Returns the letter, not the index, so callers learn only the encoding.
		return encoded[state];
	}
	
	/**
	* Returns the encoded current state
	* 
	* @return String with the encoded current state of the game
	*/
	public String getState(){
		return encoded[state];
	}
	
	/**
	* Describes the identity of each encoded state of the game
	* 
	* @return String with the identity of each encoded state of the game
	*/
	public String revealStates(){
		// Line i names the letter of subgame i+1, in the order chicken, prisoners, coordination.
		String result="";
		for (int i=0; i<3; i++){
			result+="Subgame "+(i+1)+" was "+encoded[i]+"\n";
		}
		return result;
	}
	
}
