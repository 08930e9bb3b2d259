package com.velrovex.tictactoe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * TicTacToe. Game screen. Two players, or one player against the computer (Solver) as player 2,
 * take turns on the board; the score is kept across rounds.
 * 
 */
public class TicTacToe extends Activity {
    
    //Constants
    private static final int SOUND_MARK = 1;
    private static final int SOUND_WIN = 2;
    private static final int[] CELLS = {R.id.cell0, R.id.cell1, R.id.cell2, R.id.cell3, 
            R.id.cell4, R.id.cell5, R.id.cell6, R.id.cell7, R.id.cell8};
    
    //Game state, see serialize
    private byte[][] board;
    private byte turn, winner, moves, first;
    private boolean gameOver, computer;
    private int winsOne, winsTwo, ties;
    private byte difficulty;
    private boolean sound;
    
    private SoundManager soundManager;
    
    /**
     * Reads the state from the "options" string, and an activity started without that extra cannot
     * start. If the move is the computer's, it is made before the first frame is drawn.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game);
        
        // A recreated activity (rotation) goes on from its saved state, not the state it began with
        String options = savedInstanceState != null ? savedInstanceState.getString("options") : null;
        // parse has no null check, so the intent must carry the "options" extra unless a saved
        // state exists.
        parse(options != null ? options : getIntent().getStringExtra("options"));
        
        soundManager = new SoundManager();
        soundManager.initSounds(this);
        soundManager.addSound(SOUND_MARK, R.raw.mark);
        soundManager.addSound(SOUND_WIN, R.raw.win);
        // A muted sound manager wins over a saved or passed-in sound value, so the switch starts
        // at off.
        if (soundManager.isMuted()) {
            sound = false;
        }
        
        update();
        // Lets the computer open when player 2 is the first to move.
        computerMove();
    }
    
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("options", serialize(board, turn, winner, moves, first, gameOver, 
                computer, winsOne, winsTwo, ties, difficulty, sound));
    }
    
    protected void onDestroy() {
        soundManager.dispose();
        super.onDestroy();
    }
    
    /**
     * Writes the whole state of a game as one plain string: the nine cells, then the other
     * values in argument order, separated by commas.
     */
    public static String serialize(byte[][] board, byte turn, byte winner, byte moves, byte first, 
            boolean gameOver, boolean computer, int winsOne, int winsTwo, int ties, 
            byte difficulty, boolean sound) {
        StringBuilder cells = new StringBuilder();
        for (byte[] row : board) {
            for (byte cell : row) {
                cells.append(cell);
            }
        }
        // Each cell is one digit (0, 1 or 2), so the nine cells need no separators. A new
        // two-player game gives "000000000,1,0,0,1,false,false,0,0,0,1,true".
        return cells + "," + turn + "," + winner + "," + moves + "," + first + "," + gameOver + "," 
                + computer + "," + winsOne + "," + winsTwo + "," + ties + "," + difficulty + "," 
                + sound;
    }
    
    /**
     * Reads a string made by serialize back into the game's state.
     */
    private void parse(String options) {
        String[] values = options.split(",");
        board = new byte[3][3];
        for (int i = 0; i < 9; i++) {
            // Reads the cells as single digits in row order, cell i at row i / 3 and column i % 3.
            board[i / 3][i % 3] = (byte)(values[0].charAt(i) - '0');
        }
        turn = Byte.parseByte(values[1]);
        winner = Byte.parseByte(values[2]);
        moves = Byte.parseByte(values[3]);
        first = Byte.parseByte(values[4]);
        gameOver = Boolean.parseBoolean(values[5]);
        computer = Boolean.parseBoolean(values[6]);
        winsOne = Integer.parseInt(values[7]);
        winsTwo = Integer.parseInt(values[8]);
        ties = Integer.parseInt(values[9]);
        difficulty = Byte.parseByte(values[10]);
        sound = Boolean.parseBoolean(values[11]);
    }
    
    public void cellClicked(View view) {
        for (int i = 0; i < CELLS.length; i++) {
            // Finds the index 0-8 of the tapped cell in CELLS.
            if (CELLS[i] == view.getId()) {
                play(i);
            }
        }
        // Runs after every tap. It does nothing unless the tap passed the turn to the computer.
        computerMove();
    }
    
    public void newGame(View view) {
        //Scores are kept; the other player opens the next round
        board = new byte[3][3];
        winner = 0;
        moves = 0;
        gameOver = false;
        // Players open rounds in turn. With the computer on, it opens every second round.
        first = first == 1 ? (byte)2 : (byte)1;
        turn = first;
        update();
        computerMove();
    }
    
    public void toggleSound(View view) {
        sound = !sound;
        if (sound) {
            soundManager.unmute();
        }
        else {
            soundManager.mute();
        }
        update();
    }
    
    /**
     * Lets the computer, always player 2, move when it is its turn.
     */
    private void computerMove() {
        if (computer && !gameOver && turn == 2) {
            // A round that is not over still has an empty cell, so the -1 Solver returns for a
            // full board never reaches play. The Solver gets the live board.
            play(new Solver(board, difficulty).getNextMove(turn));
        }
    }
    
    /**
     * Marks the cell, given 0-8, for the player whose turn it is, then ends the round or passes
     * the turn. A taken cell, or a round already over, changes nothing.
     * 
     * @param cell The position to place the token
     */
    private void play(int cell) {
        // A tap after a win, or on a taken cell, neither moves nor passes the turn.
        if (gameOver || board[cell / 3][cell % 3] != 0) {
            return;
        }
        board[cell / 3][cell % 3] = turn;
        moves++;
        soundManager.playSound(SOUND_MARK);
        
        // The line is checked before the move count, so a win on the ninth move counts as a win,
        // not a tie.
        if (hasLine(turn)) {
            gameOver = true;
            winner = turn;
            if (turn == 1) {
                winsOne++;
            }
            else {
                winsTwo++;
            }
            soundManager.playSound(SOUND_WIN);
        }
        else if (moves == 9) {
            gameOver = true;
            ties++;
        }
        else {
            // The turn passes only while the round goes on. After a win it stays with the winner.
            turn = turn == 1 ? (byte)2 : (byte)1;
        }
        update();
    }
    
    /**
     * Checks the three rows, three columns and two diagonals for three of the player's tokens.
     */
    private boolean hasLine(byte player) {
        for (int i = 0; i < 3; i++) {
            if (board[i][0] == player && board[i][1] == player && board[i][2] == player) {
                return true;
            }
            if (board[0][i] == player && board[1][i] == player && board[2][i] == player) {
                return true;
            }
        }
        // Both diagonals go through the centre, so it is tested once.
        return board[1][1] == player && ((board[0][0] == player && board[2][2] == player) 
                || (board[0][2] == player && board[2][0] == player));
    }
    
    /**
     * Shows the board, the status, the score and the sound switch.
     */
    private void update() {
        for (int i = 0; i < CELLS.length; i++) {
            byte cell = board[i / 3][i % 3];
            ((Button)findViewById(CELLS[i])).setText(cell == 1 ? "X" : cell == 2 ? "O" : "");
        }
        TextView status = findViewById(R.id.status);
        if (!gameOver) {
            status.setText(getString(R.string.turn, turn));
        }
        else if (winner != 0) {
            status.setText(getString(R.string.won, winner));
        }
        else {
            status.setText(getString(R.string.tie));
        }
        TextView score = findViewById(R.id.score);
        score.setText(getString(R.string.score, winsOne, winsTwo, ties));
        Button soundButton = findViewById(R.id.sound);
        soundButton.setText(sound ? R.string.sound_on : R.string.sound_off);
    }
    
}
