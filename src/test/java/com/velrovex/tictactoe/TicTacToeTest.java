/*
 * Plays whole games through the real menu and game screens under Robolectric and reads the results
 * back from the views. start opens the menu, clicks a mode, picks a difficulty for one player,
 * then builds TicTacToe from the intent the menu fired, so the game parses the menu's options
 * string. Tests then tap cells or press New game or Sound and compare the board, status and score;
 * sound tests reach the game's sound objects by reflection.
 */
package com.velrovex.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TicTacToeTest {

    private static final int[] CELLS = {R.id.cell0, R.id.cell1, R.id.cell2, R.id.cell3,
            R.id.cell4, R.id.cell5, R.id.cell6, R.id.cell7, R.id.cell8};

    private AudioManager audioManager;
    private ActivityController<TicTacToe> controller;
    private TicTacToe game;

    @Before
    public void setUp() {
        // Robolectric's music stream starts silent, which a game takes as sound off
        audioManager = (AudioManager)RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // Any nonzero level will do; silentMusicStreamStartsWithSoundOff sets it back to 0 before
        // starting.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    /** Starts the game from Menu's button, as a user does; item is the difficulty picked. */
    private void start(int button, int item) {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        menu.findViewById(button).performClick();
        if (button == R.id.onePlayer) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        }
        // The started intent carries the options extra that onCreate parses; controller is kept
        // for recreate and destroy.
        controller = Robolectric.buildActivity(TicTacToe.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        game = controller.get();
    }

    private void click(int... cells) {
        for (int cell : cells) {
            game.findViewById(CELLS[cell]).performClick();
        }
    }

    private String text(int id) {
        return ((TextView)game.findViewById(id)).getText().toString();
    }

    private String board() {
        StringBuilder board = new StringBuilder();
        for (int cell : CELLS) {
            // Empty cells show no text and render as "."; X is player 1 and O player 2, giving
            // strings such as "X...O...." in row-major order.
            board.append(((TextView)game.findViewById(cell)).getText().length() == 0 ? "." : text(cell));
        }
        return board.toString();
    }

    private SoundPool soundPool() {
        // Reads private fields by name, the game's soundManager and then its soundPool, so
        // renaming either breaks these tests.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(game, "soundManager"), "soundPool");
    }

    @Test
    public void showsEmptyBoardTurnScoreAndButtons() {
        start(R.id.twoPlayer, 0);
        assertEquals(".........", board());
        assertEquals("Player 1's turn", text(R.id.status));
        assertEquals("Player 1: 0, Player 2: 0, Ties: 0", text(R.id.score));
        assertEquals("New game", text(R.id.newGame));
        assertEquals("Sound: on", text(R.id.sound));
    }

    @Test
    public void tapMarksEmptyCellAndPassesTurn() {
        start(R.id.twoPlayer, 0);
        click(0);
        assertEquals("X........", board());
        assertEquals("Player 2's turn", text(R.id.status));
        // A tap on a taken cell is ignored: play returns early, so board and turn stay as they
        // were.
        click(0);
        assertEquals("X........", board());
        assertEquals("Player 2's turn", text(R.id.status));
        click(4);
        assertEquals("X...O....", board());
        assertEquals("Player 1's turn", text(R.id.status));
    }

    @Test
    public void linesWinRoundsAndScoresAreKept() {
        start(R.id.twoPlayer, 0);
        // Player 1 takes 0, 1 and 2 with player 2 on 3 and 4; the tap on 8 is ignored because the
        // round is over.
        click(0, 3, 1, 4, 2); // row
        assertEquals("Player 1 wins!", text(R.id.status));
        click(8);
        assertEquals("XXXOO....", board());

        game.findViewById(R.id.newGame).performClick(); // player 2 opens
        click(1, 0, 4, 2, 7); // column
        // Player 2 took 1, 4 and 7, the middle column, with player 1 on 0 and 2.
        assertEquals("XOX.O..O.", board());
        assertEquals("Player 2 wins!", text(R.id.status));

        game.findViewById(R.id.newGame).performClick(); // player 1 opens
        click(2, 0, 4, 1, 6); // diagonal
        assertEquals("Player 1 wins!", text(R.id.status));
        // Player 1 closes the 2-4-6 diagonal; scores from all three rounds are kept.
        assertEquals("Player 1: 2, Player 2: 1, Ties: 0", text(R.id.score));
    }

    @Test
    public void fullBoardWithoutLineIsTie() {
        start(R.id.twoPlayer, 0);
        // Player 1 ends on 0, 2, 3, 7, 8 and player 2 on 1, 4, 5, 6, so no line forms and the
        // ninth move makes a tie.
        click(0, 1, 2, 4, 3, 5, 7, 6, 8);
        assertEquals("It's a tie!", text(R.id.status));
        assertEquals("Player 1: 0, Player 2: 0, Ties: 1", text(R.id.score));
    }

    @Test
    public void computerAnswersEachMove() {
        start(R.id.onePlayer, Solver.DIFFICULTY_HARD);
        click(0);
        assertEquals('X', board().charAt(0));
        // cellClicked calls computerMove right after play, so exactly one O appears before the
        // next tap.
        assertEquals("XO", board().replace(".", ""));
        assertEquals("Player 1's turn", text(R.id.status));
    }

    @Test
    public void newGameLetsComputerOpenEverySecondRound() {
        start(R.id.onePlayer, Solver.DIFFICULTY_EASY);
        game.findViewById(R.id.newGame).performClick();
        // New game makes player 2 open, so the computer moves at once and hands the turn back.
        assertEquals("O", board().replace(".", ""));
        assertEquals("Player 1's turn", text(R.id.status));
        game.findViewById(R.id.newGame).performClick();
        assertEquals(".........", board());
    }

    @Test
    public void stateLastsWhenActivityIsRecreated() {
        start(R.id.twoPlayer, 0);
        click(0);
        game.findViewById(R.id.sound).performClick();
        // recreate saves state through onSaveInstanceState, and onCreate prefers that saved string
        // over the intent, so mark, turn and sound setting carry over.
        game = controller.recreate().get();
        assertEquals("X........", board());
        assertEquals("Player 2's turn", text(R.id.status));
        assertEquals("Sound: off", text(R.id.sound));
    }

    @Test
    public void marksAndWinsPlaySounds() {
        start(R.id.twoPlayer, 0);
        click(0);
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.mark));
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.win));
        // These taps finish player 1's top row, which plays the win sound.
        click(3, 1, 4, 2);
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.win));
    }

    @Test
    public void soundButtonMutesAndUnmutesMusic() {
        start(R.id.twoPlayer, 0);
        game.findViewById(R.id.sound).performClick();
        assertEquals("Sound: off", text(R.id.sound));
        assertTrue(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        game.findViewById(R.id.sound).performClick();
        assertEquals("Sound: on", text(R.id.sound));
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void silentMusicStreamStartsWithSoundOff() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        start(R.id.twoPlayer, 0);
        assertEquals("Sound: off", text(R.id.sound));
    }

    @Test
    public void leavingGameDisposesSounds() {
        start(R.id.twoPlayer, 0);
        // The map is taken before destroy, since onDestroy disposes the sound manager, which is
        // expected to empty it.
        Map<?, ?> sounds = ReflectionHelpers.getField(ReflectionHelpers.getField(game, "soundManager"), "soundPoolMap");
        controller.destroy();
        assertTrue(sounds.isEmpty());
    }
}
