/*
 * Runs a two-player repeated game over UDP. The constructor opens one socket per player and builds
 * a Game and a Screen. receivePlayers registers both players, sendSingleMessage sends the begin
 * message, listening plays every round, and a second sendSingleMessage reports the end. These
 * calls must run in main's order, because the send packets get their address and port only in
 * receivePlayers. In each round two receiver threads share volatile flags and action strings with
 * the main thread, which polls until both are set, then scores, changes state and replies.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.DecimalFormat;

/*
* The server side of a client-server system.
*/
public class UDPServer {
	/**
	 * Both join requests arrive on PORT1; each join reply tells the player which server port to
	 * use afterwards.
	 */
	private static final int PORT1 = 9876;  //port for player 1
	private static final int PORT2 = 9875;  //port for player 2
	private DatagramSocket serverSocket1 = null;
	private DatagramSocket serverSocket2 = null;
	private byte[] receiveData1 = null;
	private byte[] receiveData2 = null;
	private byte[] sendData1 = null;
	private byte[] sendData2 = null;
	/**
	 * A received datagram longer than this buffer is cut to 200 bytes by DatagramPacket.
	 */
	private int size = 200;
	private DatagramPacket receivePacket1=null;
	private DatagramPacket receivePacket2=null;
	private DatagramPacket sendPacket1 = null;
	private DatagramPacket sendPacket2 = null;
	private static InetAddress Player1 = null;
	private static InetAddress Player2 = null;
	/**
	 * Source ports recorded at join; listening rejects a round datagram whose source port differs,
	 * and it never compares addresses.
	 */
	private static int PORTp1 = 0;
	private static int PORTp2 = 0;
	private Screen screen = null;
	private String nameP1="";
	private String nameP2="";
	private static int[] score = new int[2]; //score in repeated game
	/**
	 * Defaults to 500 and can be replaced by main's single argument; it also sizes the timing
	 * arrays, so it must be set before the constructor runs.
	 */
	private static int iters=500;
	private static String firstState="";
	/**
	 * Written by the receiver threads and polled by the main thread.
	 */
	private volatile boolean p1received=false, p2received=false;
	private volatile String actionP1="", actionP2="";
	private int testPort1=0, testPort2=0;
	private Game game=null;
	/**
	 * Milliseconds between the main thread's checks of the two flags.
	 */
	private int checkDelay=100;
	private DecimalFormat df=null;
	private double[] timeP1=null;
	private double[] timeP2=null;
	/**
	 * Index of the current round, which the receiver threads read to store their timings.
	 */
	private int iter=0;
	
	//Constructor
	public UDPServer(){
		try {
			//Opens two datagram sockets, one per player.
			serverSocket1 = new DatagramSocket(PORT1);
			serverSocket2 = new DatagramSocket(PORT2);
			//Allocates space to receive/send messages
			receiveData1 = new byte [size];
			receiveData2 = new byte [size];
			sendData1 = new byte [size];
			sendData2 = new byte [size];
			//Opens a datagram packet per receive or send variable
			receivePacket1 = new DatagramPacket(receiveData1,receiveData1.length);
			receivePacket2 = new DatagramPacket(receiveData2,receiveData2.length);
			sendPacket1 = new DatagramPacket(sendData1,sendData1.length);
			sendPacket2 = new DatagramPacket(sendData2,sendData2.length);
		} catch (SocketException e) {System.out.println(e.getClass().getName()+" : "+e.getMessage()); System.exit(1);}
		game = new Game();
		// Captured before any transit, so main can put the starting state in the begin message.
		firstState=game.getState();
		screen = new Screen();
		df = new DecimalFormat("#.###");
		timeP1 = new double[iters];
		timeP2 = new double[iters];
	}
	
	/**
	 * Waits on the first server socket for
	 * both players to send their usernames,
	 * replies to each with its player number
	 * and the port of its socket, then
	 * counts down to the start of the game.
	 */
	private void receivePlayers() {
		try{
			screen.print("Waiting for the players to join...");
			String message="";
			// The first sender becomes player 1 and the second becomes player 2, because both are
			// read from serverSocket1.
			serverSocket1.receive(receivePacket1);
			nameP1 = new String(receivePacket1.getData(),0,receivePacket1.getLength(),"UTF-8");
			Player1 = receivePacket1.getAddress();
			PORTp1 = receivePacket1.getPort();
			sendPacket1.setAddress(Player1);
			sendPacket1.setPort(PORTp1);
			// With the default ports this reply is "P19876".
			message = "P1"+Integer.toString(PORT1);
			sendData1 = message.getBytes("UTF-8");
			sendPacket1.setData(sendData1);
			sendPacket1.setLength(sendData1.length);
			serverSocket1.send(sendPacket1);
			screen.print(nameP1+" has joined the game as player 1.");
			serverSocket1.receive(receivePacket1);
			nameP2 = new String(receivePacket1.getData(),0,receivePacket1.getLength(),"UTF-8");
			Player2 = receivePacket1.getAddress();
			PORTp2 = receivePacket1.getPort();
			// Player 2's reply leaves from serverSocket2, so its source port is PORT2 and the text
			// is "P29875".
			sendPacket2.setAddress(Player2);
			sendPacket2.setPort(PORTp2);
			message = "P2"+Integer.toString(PORT2);
			sendData2 = message.getBytes("UTF-8");
			sendPacket2.setData(sendData2);
			sendPacket2.setLength(sendData2.length);
			serverSocket2.send(sendPacket2);
			screen.print(nameP2+" has joined the game as player 2.");
			screen.print("First state of the stochastic game : "+game.getState()+"\nGame starting in...");
			// Prints 3, 2, 1, 0 and waits one second after each number except 0, so the countdown
			// takes about three seconds.
			for (int i=3; i>=0; i--){
				screen.print(i+"");
				if (i==0){
					break;
				}
				try {
					synchronized (this) {wait(1000);}
				} catch (InterruptedException e) {screen.print(e.getClass().getName()+" : "+e.getMessage());}
			}
		}catch(IOException e){screen.print(e.getClass().getName()+" : "+e.getMessage());}
	}
	
	/**
	 * Sends a single message from the server
	 * to both players.
	 * 
	 * @param message
	 */
	private void sendSingleMessage(String message){
		try {
			// The same bytes go to both players, using the addresses stored in receivePlayers.
			sendData1 = message.getBytes("UTF-8");
			sendPacket1.setData(sendData1);
			sendPacket1.setLength(sendData1.length);
			serverSocket1.send(sendPacket1);
			sendPacket2.setData(sendData1);
			sendPacket2.setLength(sendData1.length);
			serverSocket2.send(sendPacket2);
		} catch (IOException e) {screen.print(e.getClass().getName()+" : "+e.getMessage());}
		// Any message not starting with 'B' counts as the end message, and the timing averages and
		// the winner are printed.
		if (message.charAt(0)!='B'){
			screen.print("The game has ended!");
			double time1=0, time2=0;
			for (int i=0; i<iters; i++){time1+=timeP1[i]; time2+=timeP2[i];}
			// Divides by iters, so every round must have stored a time in seconds.
			time1=time1/iters; time2=time2/iters;
			screen.print("Average time of "+nameP1+" to take action : "+df.format(time1)+" seconds");
			screen.print("Average time of "+nameP2+" to take action : "+df.format(time2)+" seconds");
			String winner="";
			// For example, 12-9 names player 1; a tie prints the draw and returns early.
			if (score[0]>score[1]){winner=nameP1;}else if (score[1]>score[0]){winner=nameP2;}else{
				screen.print("It is a draw : "+score[0]+"-"+score[1]); return;}
			screen.print("The winner is "+winner+". "+"\nScore : "+score[0]+"-"+score[1]);
		}else{
			screen.print("The game has begun!");
		}
	}
	
	/**
	 * Opens two threads to receive the players' actions.
	 * It then simulates the game and its evolution and sends the output.
	 */
	private void listening(){
		iter = 0;
		while (iter<iters){
			// Resets the shared fields before the threads start; a flag left over from the last
			// round would end the wait below at once.
			testPort1 = 0; testPort2 = 0;
			actionP1=""; actionP2="";
			p1received=false; p2received=false;
			screen.print("Iteration : "+(iter+1));
			// Loops until a valid action arrives; a datagram from the wrong port, or with text
			// other than "A" or "B", is logged and another receive follows.
			new Thread(){
				@Override
				public void run(){
					try {
						// end is taken after each receive, so the stored time runs from thread
						// start to the accepted datagram, including any rejected ones before it.
						double start = System.currentTimeMillis();
						// A refused datagram is not played: the thread receives again until a valid action.
						while (!p1received){
						serverSocket1.receive(receivePacket1);
						double end = System.currentTimeMillis();
						testPort1 = receivePacket1.getPort();
						actionP1 = new String(receivePacket1.getData(),0,receivePacket1.getLength(),"UTF-8");
					if (testPort1!=PORTp1){
						screen.print("Wrongly sent Message.");
						screen.print("Should have been sent from "+nameP1+" instead of "+nameP2);
					}else{
						screen.print("Message received from "+nameP1+" : "+actionP1);
						if (!(actionP1.equals("A"))&&!(actionP1.equals("B"))){
							screen.print("Wrong message received from "+nameP1);
						}else{
							timeP1[iter]=(end-start)/1000;
							screen.print("Time waiting for "+nameP1+" to respond : "+df.format(timeP1[iter])+" seconds");
							p1received=true;
						}
					}
					}
					} catch (IOException e) {screen.print(e.getClass().getName()+" : "+e.getMessage());}
				}
			}.start();
			new Thread(){
				@Override
				public void run(){
					try {
						double start = System.currentTimeMillis();
						while (!p2received){
						// Mirrors player 1's thread on serverSocket2, with the same port and text
						// checks.
						serverSocket2.receive(receivePacket2);
						double end = System.currentTimeMillis();
						testPort2 = receivePacket2.getPort();
						actionP2 = new String(receivePacket2.getData(),0,receivePacket2.getLength(),"UTF-8");
					if (testPort2!=PORTp2){
						screen.print("Wrongly sent Message.");
						screen.print("Should have been sent from "+nameP2+" instead of "+nameP1);
					}else{
						screen.print("Message received from "+nameP2+" : "+actionP2);
						if (!(actionP2.equals("A"))&&!(actionP2.equals("B"))){
							screen.print("Wrong message received from "+nameP2);
						}else{
							timeP2[iter]=(end-start)/1000;
							screen.print("Time waiting for "+nameP2+" to respond : "+df.format(timeP2[iter])+" seconds");
							p2received=true;
						}
					}
					}
					} catch (IOException e) {screen.print(e.getClass().getName()+" : "+e.getMessage());}
				}
			}.start();
			// Nothing here calls notify, so each pass sleeps the full checkDelay; a round can lag
			// up to 100 ms after both actions arrive.
			while(!p1received||!p2received){
				synchronized (this) {
					try {wait(checkDelay);} catch (InterruptedException e) {screen.print(e.getClass().getName()+" : "+e.getMessage());}
				}
			}
			int[] outcome = game.getOutcome(actionP1, actionP2);
			// The totals include Game's random noise.
			score[0]+=outcome[0]; score[1]+=outcome[1];
			// Moves to the next state after scoring, so the payoff uses the state both players
			// acted in and the reply carries the next one.
			String state = game.transit();
			screen.print("State : "+state);
			// For example, a payoff of 3, an opponent who played B and a next state of C give
			// "T3,B,C".
			String msg1="T", msg2="T";
			msg1=msg1+Integer.toString(outcome[0])+",";
			msg2=msg2+Integer.toString(outcome[1])+",";
			msg1=msg1+actionP2+",";
			msg2=msg2+actionP1+",";
			msg1=msg1+state;
			msg2=msg2+state;
			try {
				sendData1 = msg1.getBytes("UTF-8");
				sendPacket1.setData(sendData1);
				sendPacket1.setLength(sendData1.length);
				serverSocket1.send(sendPacket1);
				sendData2 = msg2.getBytes("UTF-8");
				sendPacket2.setData(sendData2);
				sendPacket2.setLength(sendData2.length);
				serverSocket2.send(sendPacket2);
			} catch (IOException e) {screen.print(e.getClass().getName()+" : "+e.getMessage());}
			// Both threads of this round have left their loops once the two flags are set, so the
			// next round's threads do not compete with them.
			iter++;
		}
	}
	
	/**
	 * Lists the states of the game
	 */
	private void printStates(){
		screen.print(game.revealStates());
	}
	
	//Main method runs the whole game: joining, start message, iterations, end message
	public static void main(String[] args) {
		// The single argument sets the number of rounds; parseInt throws if it is not an integer.
		if (args.length==1){iters=Integer.parseInt(args[0]);}
		UDPServer server = new UDPServer();
		server.receivePlayers();
		// With the defaults, "B", the first state's letter and 500 give a message such as "BA500".
		String message = "B"+firstState+Integer.toString(iters);
		server.sendSingleMessage(message);
		server.listening();
		// The end message carries the final totals, e.g. "E12,9".
		message="E"+Integer.toString(score[0])+","+Integer.toString(score[1]);
		server.sendSingleMessage(message);
		// Shows which letter each subgame had, only after play is over.
		server.printStates();
	}

}
