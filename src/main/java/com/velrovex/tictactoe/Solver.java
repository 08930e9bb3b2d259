package com.velrovex.tictactoe;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

/**
 * Computer solver for TicTacToe. The steps used are:
 * 
 * 1. Win: If you have two in a row, play the third to get three in a row.
 * 2. Block: If the opponent has two in a row, play the third to block them.
 * 3. Fork: Create an opportunity where you can win in two ways.
 * 4. Force Defense: Create a two in a row whose forced block does not give the opponent a fork.
 * 5. Block Fork: Play where the opponent could create a fork.
 * 6. Center: A player marks the center. 
 * 7. Opposite Corner: If the player is in a corner, play the opposite corner.
 * 8. Empty Corner: The player plays in a corner square.
 * 9. Empty Side: The player plays in a middle square on any of the 4 sides.
 * 
 * This class represents that logic as code, in an attempt to create an (arguably) close to perfect
 * opponent that the player can play against in the PvC game mode.
 * 
 */
public class Solver {
    
    //Constants
    private static final String LOG_TAG = "Solver";
    public static final byte DIFFICULTY_EASY = 0;
    public static final byte DIFFICULTY_MEDIUM = 1;
    public static final byte DIFFICULTY_HARD = 2;
    private static final byte CENTER = 4;
    
    //Member data
    private byte[][] board; //Represents the game board
    private byte difficulty; //Represents the opponent's difficulty level
    
    /**
     * Constructor
     * 
     * @param board The current state of the board
     * @param difficulty The difficulty level of opponent
     */
    public Solver(byte[][] board, byte difficulty) {
        Log.d(LOG_TAG, "New Solver at difficulty " + difficulty);
        this.board = board;
        this.difficulty = difficulty;
    }
    
    /**
     * Determines the next move to make. This method should only be called if the next player is 
     * the computer.
     * 
     * @param player The computer player
     * @return The position to place current player's token
     */
    public byte getNextMove(byte player) {
        // Assumes players are encoded 1 and 2 with 0 as an empty cell; any other value makes the
        // opponent 1.
        byte AI = player; //Set's the computer to be the current player
        byte human = AI == 1 ? (byte)2 : (byte)1; //The human is the other player
        byte move = -1; //Holds the next move for the AI
        
        //Find next move based on difficulty level
        switch (difficulty) {
        case DIFFICULTY_HARD:
            move = getNextMoveHard(AI, human);
            break;
        case DIFFICULTY_MEDIUM:
            move = getNextMoveMedium(AI, human);
            break;
        case DIFFICULTY_EASY:
            move = getNextMoveEasy(AI, human);
            break;
        // An unknown difficulty returns -1, the same value as no move found.
        default:
            break;
        
        }
        return move;
    }
    
    /**
     * Gets a random move for the calling player. Used as a helper function for when no logical 
     * move is found.
     * 
     * @param AI The calling player
     * @param human The opposing player
     * @param moves List of possible logical moves to choose from
     * @return The position to place next token
     */
    private byte getRandomMove(byte AI, byte human, ArrayList<Integer> moves) {
        int size = moves.size();
        int random = -1;
        int move = -1;
        for (int i = 0; i < size; i++) {
            //Pick a random move
            random = new Random().nextInt(moves.size());
            int n = moves.get(random).intValue();
            moves.remove(random);

            //Find move based on random number
            switch (n) {
            case 1:
                move = step1(AI, human);
                if (move != -1) {
                    return (byte)move;
                }
                break;
            case 2:
                move = step2(AI, human);
                if (move != -1) {
                    return (byte)move;
                }
                break;
            case 3:
                move = step3(AI, human);
                if (move != -1) {
                    return (byte)move;
                }
                break;
            case 4:
                move = step4(AI, human);
                if (move != -1) {
                    return (byte)move;
                }
                break;
            case 5:
                move = step5(AI, human);
                if (move != -1) {
                    return (byte)move;
                }
                break;
            case 6:
                move = step6(AI, human);
                if (move != -1) {
                    return (byte)move;
                }
                break;
            case 7:
                move = step7(AI, human);
                if (move != -1) {
                    return (byte)move;
                }
                break;
            case 8:
                move = step8(AI, human);
                if (move != -1) {
                    return (byte)move;
                }
                break;
            case 9:
                move = step9(AI, human);
                if (move != -1) {
                    return (byte)move;
                }
                break;
            }
        }
        // -1 means no step produced a move, e.g. on a full board.
        return -1;
    }
    
    /**
     * Gets the next logical move for the AI player. Some small chance to be random when executing
     * steps in the expected order
     * 
     * @param AI The player making the move
     * @param human The other player
     * @return The position to place next token
     */
    private byte getNextMoveEasy(byte AI, byte human) {
        //Steps 1, 2, then steps 6-9 in random order
        
        byte move = step1(AI, human);
        
        if (move == -1) {
            //Some chance to randomly decide not to block opponent every step
            if (new Random().nextFloat() <= 0.5f) {
                move = step2(AI, human);
                if (move != -1) {
                    return move;
                }
            }
            ArrayList<Integer> possibilities = new ArrayList<Integer>();
            possibilities.add(6);
            possibilities.add(7);
            possibilities.add(8);
            possibilities.add(9);
            move = getRandomMove(AI, human, possibilities);
        }
        
        return move;
    }
    
    /**
     * Gets the next logical move for the AI player. Moderate chance to be random when executing
     * steps in the expected order
     * 
     * @param AI The player making the move
     * @param human The other player
     * @return The position to place next token
     */
    private byte getNextMoveMedium(byte AI, byte human) {
        //Steps 1, 2, sometimes 3, 4, 5, then steps 6-9 in random order
        
        byte move = step1(AI, human);
        
        if (move == -1) {
            move = step2(AI, human);
            if (move == -1) {
                //Some chance to randomly decide not to block player every step besides step 2
                if (new Random().nextFloat() <= 0.3) {
                    move = step3(AI, human);
                    if (move != -1) {
                        return move;
                    }
                }
                if (new Random().nextFloat() <= 0.3) {
                    move = step4(AI, human);
                    if (move != -1) {
                        return move;
                    }
                }
                if (new Random().nextFloat() <= 0.3) {
                    move = step5(AI, human);
                    if (move != -1) {
                        return move;
                    }
                }
                ArrayList<Integer> possibilities = new ArrayList<Integer>();
                possibilities.add(6);
                possibilities.add(7);
                possibilities.add(8);
                possibilities.add(9);
                move = getRandomMove(AI, human, possibilities);
            }
        }
        
        return move;
    }
    
    /**
     * Gets the next logical move for the AI player. Low chance to be random when executing
     * steps in the expected order, as all steps are performed.
     * 
     * @param AI The player making the move
     * @param human The other player
     * @return The position to place next token
     */
    private byte getNextMoveHard(byte AI, byte human) {
        //Only go through the default steps, and in order
        byte move = step1(AI, human);
        
        if (move == -1) {
            move = step2(AI, human);
            if (move == -1) {
                //Some chance to randomly decide not to block player every step besides step 2
                if (new Random().nextFloat() <= 0.7) {
                    move = step3(AI, human);
                    if (move != -1) {
                        return move;
                    }
                }
                if (new Random().nextFloat() <= 0.7) {
                    move = step4(AI, human);
                    if (move != -1) {
                        return move;
                    }
                }
                if (new Random().nextFloat() <= 0.7) {
                    move = step5(AI, human);
                    if (move != -1) {
                        return move;
                    }
                }
                ArrayList<Integer> possibilities = new ArrayList<Integer>();
                possibilities.add(6);
                possibilities.add(7);
                possibilities.add(8);
                possibilities.add(9);
                move = getRandomMove(AI, human, possibilities);
            }
        }
        
        return move;
    }
    
    /**
     * Step 1. Win: If you have two in a row, play the third to get three in a row.
     * 
     * @param AI The player making the move
     * @param human The other player
     * @return The position to place next token
     */
    private byte step1(byte AI, byte human) {
        Log.d(LOG_TAG, "Step 1. Win");
        byte[] plays = getWinningPlays(AI, human);
        return plays != null ? getRandomPlay(plays) : -1;
    }

    /**
     * Step 2. Block: If the opponent has two in a row, play the third to block them.
     * 
     * @param AI The player making the move
     * @param human The other player
     * @return The position to place next token
     */
    private byte step2(byte AI, byte human) {
        Log.d(LOG_TAG, "Step 2. Block");
        byte[] plays = getWinningPlays(human, AI);
        return plays != null ? getRandomPlay(plays) : -1;
    }

    /**
     * Step 3. Fork: Create an opportunity where you can win in two ways.
     * 
     * @param AI The player making the move
     * @param human The other player
     * @return The position to place next token
     */
    private byte step3(byte AI, byte human) {
        Log.d(LOG_TAG, "Step 3. Fork");
        byte[] plays = getForks(AI);
        return plays != null ? getRandomPlay(plays) : -1;
    }

    /**
     * Step 4. Force Defense: Create a two in a row threat whose forced block does not 
     * give the opponent a fork.
     * 
     * @param AI The player making the move
     * @param human The other player
     * @return The position to place next token
     */
    private byte step4(byte AI, byte human) {
        Log.d(LOG_TAG, "Step 4. Force Defense");
        byte[] plays = getTwoInARowsThatDoNotCreateOpponentFork(AI);
        return plays != null ? getRandomPlay(plays) : -1;
    }

    /**
     * Step 5. Block Fork: Play where the opponent could create a fork.
     * 
     * @param AI The player making the move
     * @param human The other player
     * @return The position to place next token
     */
    private byte step5(byte AI, byte human) {
        Log.d(LOG_TAG, "Step 5. Block Fork");
        byte[] plays = getForks(human);
        return plays != null ? getRandomPlay(plays) : -1;
    }

    /**
     * Step 6. A player marks the center.
     * 
     * @param AI The player making the move
     * @param human The other player
     * @return The position to place next token
     */
    private byte step6(byte AI, byte human) {
        Log.d(LOG_TAG, "Step 6. Center");
        // Only the center test reads the board directly; CENTER is its encoded index 4.
        return board[1][1] == 0 ? CENTER : -1;
    }
    
    /**
     * Step 7. If the player is in a corner, the player plays the opposite corner.
     * 
     * @param AI The player making the move
     * @param human The other player
     * @return The position to place next token
     */
    private byte step7(byte AI, byte human) {
        Log.d(LOG_TAG, "Step 7. Opposite Corner");
        byte[] plays = getOppositeCorner(AI);
        return plays != null ? getRandomPlay(plays) : -1;
    }
    
    /**
     * Step 8. The player plays in a corner square.
     * 
     * @param AI The player making the move
     * @param human The other player
     * @return The position to place next token
     */
    private byte step8(byte AI, byte human) {
        Log.d(LOG_TAG, "Step 8. Empty Corner");
        byte[] plays = getEmptyCorner();
        return plays != null ? getRandomPlay(plays) : -1;
    }

    /**
     * Step 9. Empty side.
     * 
     * @param AI The player making the move
     * @param human The other player
     * @return The position to place next token
     */
    private byte step9(byte AI, byte human) {
        Log.d(LOG_TAG, "Step 9. Empty Side");
        byte[] plays = getEmptySide();
        return plays != null ? getRandomPlay(plays) : -1;
    }
    
    /**
     * Chooses a random play from the given list of winning plays.
     * 
     * @param plays List of next winning moves, given 0-8
     * @return One of the winning plays from given list
     */
    private byte getRandomPlay(byte[] plays) {
        Log.d(LOG_TAG, "Get Random Winning Play");
        Log.d(LOG_TAG, "Plays: " + arrayToString(plays));
        Random r = new Random();
        // plays must be non-empty; every caller passes null instead of an empty array and checks
        // for it.
        return plays[r.nextInt(plays.length)];
    }
    
    /**
     * Formats the byte array into a string.
     * 
     * @param array The array to be formatted
     * @return A formatted string
     */
    private String arrayToString(byte[] array) {
        String s = "{";
        for (int i = 0; i < array.length; i++) {
            s = s + String.valueOf(array[i]); 
            if (i < array.length - 1) {
                s = s + ", ";
            }
        }
        return s + "}";
    }
    
    /**
     * Finds the positions in which the given player can create a fork.
     * 
     * @param player The player who's forks should be found 
     * @return Positions that the for should be placed, given 0-8
     */
    private byte[] getForks(byte player) {
        byte count = 0, x = 0, y = 0;
        byte[][] fork = new byte[3][3];
        
        for (x = 0; x < 3; x++) {
            for (y = 0; y < 3; y++) {
                if (board[x][y] == 0) {
                    // Temporarily places the token to test it, then restores the cell to 0 before
                    // anything else reads the board; the board is the caller's array, so leaving
                    // it changed would alter the real game.
                    board[x][y] = player;
                    byte[] p = getWinningPlays(player);
                    board[x][y] = 0;
                    // A fork is a placement after which the player has two or more distinct
                    // winning cells.
                    if (p != null && p.length > 1) {
                        fork[x][y] = 1;
                        count++;
                    }
                }
            }
        }

        if (count != 0) {
            byte[] values = new byte[count];
            count = 0;
            for (x = 0; x < 3; x++) {
                for (y = 0; y < 3; y++) {
                    if (fork[x][y] == 1) {
                        values[count] = (byte)(x * 3 + y);
                        count++;
                    }
                }
            }
            return values;
        } 
        else {
            return null;
        }
    }
    
    /**
     * Converts a byte ArrayList to a byte array.
     * 
     * @param plays the ArrayList to be converted
     * @return the created array
     */
    private byte[] arrayListToArray(ArrayList<Byte> plays) {
        byte[] array = new byte[plays.size()];
        // A byte index is enough here because the lists never exceed four entries.
        for (byte j = 0; j < plays.size(); j++) {
            array[j] = plays.get(j).byteValue();
        }       
        return array;
    }
    
    /**
     * Finds the positions that would win the game for the given player,
     * taking the other player as the opponent.
     * 
     * @param player The player who's winning plays should be found
     * @return Position the token should be placed
     */
    private byte[] getWinningPlays(byte player) {
        return getWinningPlays(player, player == 1 ? (byte)2 : (byte)1);
    }

    /**
     * Finds the positions that would win the game for the given player.
     * 
     * @param player The player who's winning plays should be found
     * @param opponent The opposing player
     * @return Position the token should be placed
     */
    private byte[] getWinningPlays(byte player, byte opponent) {
        byte countVertical = 0, countHorizontal = 0;
        byte xVertical = 0, yHorizontal = 0;
        byte countFSlash = 0, countBSlash = 0;
        byte indexFSlash = -1, indexBSlash = -1;

        byte[][] winningPlays = new byte[3][3];
        byte count = 0;

        // Each pass of x checks row x through board[x][y] and column x through board[y][x], and
        // adds one cell of each diagonal.
        for (byte x = 0; x < 3; x++) {
            countVertical = 0; 
            countHorizontal = 0;
            xVertical = 0;
            yHorizontal = 0;
            for (byte y = 0; y < 3; y++) {
                if (board[x][y] == player) {
                    countHorizontal++;
                }
                else if (board[x][y] == opponent) {
                    // -40 poisons the line count so a line holding any opposing token can never
                    // reach 2, however many of the player's tokens follow.
                    countHorizontal = -40;
                }
                else {
                    // Remembers the last empty cell seen; when the count ends at 2 with no
                    // opponent token, exactly one cell was empty, so this is it.
                    yHorizontal = y;
                }

                if (board[y][x] == player) {
                    countVertical++;
                }
                else if (board[y][x] == opponent) {
                    countVertical = -40;
                }
                else {
                    xVertical = y;
                }
            }
            if (countHorizontal == 2) {
                // The grid marks each winning cell once, so a cell completing two lines counts a
                // single time and the returned array has no duplicates.
                if (winningPlays[x][yHorizontal] != 1) {
                    winningPlays[x][yHorizontal] = 1;
                    count++;
                }
            }
            if (countVertical == 2) {
                if (winningPlays[xVertical][x] != 1) {
                    winningPlays[xVertical][x] = 1;
                    count++;
                }
            }
            if (board[x][x] == player) {
                countBSlash++;
            }
            else if (board[x][x] == opponent) {
                countBSlash = -40;
            }
            else if (board[x][x] == 0) {
                indexBSlash = (byte)(x * 3 + x);
            }
            if (board[x][2 - x] == player) {
                countFSlash++;
            }
            else if (board[x][2 - x] == opponent) {
                countFSlash = -40;
            }
            else if (board[x][2 - x] == 0) {
                indexFSlash = (byte)(x * 3 + (2 - x));
            }
        }
        // Diagonal totals build up across all three x passes, so they are only tested after the
        // loop ends.
        if (countBSlash == 2) {
            byte x = (byte)(indexBSlash / 3);
            byte y = (byte)(indexBSlash % 3);
            if (winningPlays[x][y] != 1) {
                winningPlays[x][y] = 1;
                count++;
            }
        }
        if (countFSlash == 2) {
            byte x = (byte)(indexFSlash / 3);
            byte y = (byte)(indexFSlash % 3);
            if (winningPlays[x][y] != 1) {
                winningPlays[x][y] = 1;
                count++;
            }
        }

        // Returns null, never an empty array, when no winning cell exists; callers test for null
        // only.
        if (count != 0) {
            byte[] values = new byte[count];
            count = 0;
            for (int x = 0; x < 3; x++) {
                for (int y = 0; y < 3; y++) {
                    if (winningPlays[x][y] == 1) {
                        // Cells are encoded as x * 3 + y, e.g. board[2][1] becomes 7; callers
                        // decode with / 3 and % 3.
                        values[count] = (byte)(x * 3 + y);
                        count++;
                    }
                }
            }
            return values;
        } else {
            return null;
        }

    }
    

    /**
     * Gets the corner opposite the given player.
     * 
     * @param player The player involved in this move
     * @return The opposite corner position
     */
    private byte[] getOppositeCorner(byte player) {
        ArrayList<Byte> corners = new ArrayList<Byte>();
        // Each corner maps to the encoded index of its diagonal opposite, e.g. a token at 0 offers
        // 8 when 8 is empty.
        if (board[0][0] == player && board[2][2] == 0) {
            corners.add((byte)8);
        }
        if (board[0][2] == player && board[2][0] == 0) {
            corners.add((byte)6);
        }
        if (board[2][2] == player && board[0][0] == 0) {
            corners.add((byte)0);
        }
        if (board[2][0] == player && board[0][2] == 0) {
            corners.add((byte)2);
        }

        return corners.size() == 0 ? null : arrayListToArray(corners);
    }
    
    /**
     * Gets any empty corners.
     * 
     * @return Position of any empty corners
     */
    private byte[] getEmptyCorner() {
        ArrayList<Byte> corners = new ArrayList<Byte>();
        if (board[0][0] == 0) {
            corners.add((byte)0);
        }
        if (board[0][2] == 0) {
            corners.add((byte)2);
        }
        if (board[2][2] == 0) {
            corners.add((byte)8);
        }
        if (board[2][0] == 0) {
            corners.add((byte)6);
        }
        return corners.size() == 0 ? null : arrayListToArray(corners);
    }
    
    /**
     * Gets any empty sides.
     * 
     * @return Position of any empty sides
     */
    private byte[] getEmptySide() {
        ArrayList<Byte> sides = new ArrayList<Byte>();
        if (board[0][1] == 0) {
            sides.add((byte)1);
        }
        if (board[1][2] == 0) {
            sides.add((byte)5);
        }
        if (board[2][1] == 0) {
            sides.add((byte)7);
        }
        if (board[1][0] == 0) {
            sides.add((byte)3);
        }
        
        return sides.size() == 0 ? null : arrayListToArray(sides);
    }
    
    /**
     * Finds where the player should place their token giving 0-8 positions, which will create a
     * two in a row threat whose forced block leaves the other player no fork.
     * 
     * @param player The player in question
     * @return The position the token should be placed, 0-8
     */
    private byte[] getTwoInARowsThatDoNotCreateOpponentFork(byte player) {
        byte AI = player;
        byte human = AI == 1 ? (byte)2 : (byte)1;

        byte[][] twos = new byte[3][3];
        byte count = 0;

        for (byte x = 0; x < 3; x++) {
            for (byte y = 0; y < 3; y++) {
                if (board[x][y] == 0) {
                    // Tries each empty cell for the AI, then each resulting threat cell for the
                    // forced human block, undoing both trial tokens so the shared board ends
                    // unchanged.
                    board[x][y] = AI;
                    byte[] p1 = getWinningPlays(AI);
                    if (p1 != null) {
                        for (byte i = 0; i < p1.length; i++) {
                            byte _x = (byte)(p1[i] / 3);
                            byte _y = (byte)(p1[i] % 3);
                            board[_x][_y] = human;
                            byte[] p2 = getWinningPlays(human);
                            // Keeps the cell when the forced block leaves the human at most one
                            // winning line, so not a fork; the twos check stops a cell being
                            // counted twice across several threats.
                            if ((p2 == null || p2.length < 2) && twos[x][y] != 1) {
                                twos[x][y] = 1;
                                count++;
                            }
                            board[_x][_y] = 0;
                        }
                    }
                    board[x][y] = 0;
                }
            }
        }

        if (count != 0) {
            byte[] values = new byte[count];
            count = 0;
            for (int x = 0; x < 3; x++) {
                for (int y = 0; y < 3; y++) {
                    if (twos[x][y] == 1) {
                        values[count] = (byte)(x * 3 + y);
                        count++;
                    }
                }
            }
            return values;
        } else {
            return null;
        }

    }
    
}
