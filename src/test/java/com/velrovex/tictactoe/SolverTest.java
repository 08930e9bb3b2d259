/*
 * Checks which cell the computer picks for player 2 on fixed boards at each difficulty, and that
 * the caller's board is left as it was.
 */
package com.velrovex.tictactoe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SolverTest {

    private static final byte[] DIFFICULTIES = {Solver.DIFFICULTY_EASY, Solver.DIFFICULTY_MEDIUM,
            Solver.DIFFICULTY_HARD};

    /**
     * The result is a cell index in row-major order, the numbering TicTacToe.play uses; these
     * tests expect -1 when no cell is free.
     */
    private static byte move(byte[][] board, byte difficulty) {
        return new Solver(board, difficulty).getNextMove((byte)2);
    }

    @Test
    public void takesWinningCellOverBlockAtEveryDifficulty() {
        // Player 2 wins at 2; player 1 threatens 5
        byte[][] board = {{2, 2, 0}, {1, 1, 0}, {0, 1, 0}};
        for (byte difficulty : DIFFICULTIES) {
            // Cell 2 completes player 2's top row, while 5 would only block player 1's middle row;
            // winning must come first.
            assertEquals(2, move(board, difficulty));
        }
    }

    @Test
    public void blocksOpponentLineAtMediumAndHard() {
        byte[][] board = {{0, 0, 1}, {0, 1, 0}, {0, 0, 2}};
        // Player 1 holds 2 and 4, so 6 completes that diagonal and must be blocked.
        assertEquals(6, move(board, Solver.DIFFICULTY_MEDIUM));
        assertEquals(6, move(board, Solver.DIFFICULTY_HARD));
    }

    @Test
    public void fullBoardGivesNoMove() {
        byte[][] board = {{1, 2, 1}, {1, 2, 2}, {2, 1, 1}};
        for (byte difficulty : DIFFICULTIES) {
            assertEquals(-1, move(board, difficulty));
        }
    }

    @Test
    public void boardIsUnchangedAfterTryingForksAndThreats() {
        byte[][] board = {{1, 0, 0}, {0, 2, 0}, {0, 0, 1}};
        // Checked after each of twenty calls, so any cell the solver marks while trying moves must
        // be cleared before it returns.
        for (int i = 0; i < 20; i++) {
            move(board, Solver.DIFFICULTY_HARD);
            assertArrayEquals(new byte[][] {{1, 0, 0}, {0, 2, 0}, {0, 0, 1}}, board);
        }
    }
}
