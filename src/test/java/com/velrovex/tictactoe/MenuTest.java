/*
 * Drives the menu screen under Robolectric and checks what it shows and which game it starts. Each
 * test clicks a button, picks a difficulty when the dialog appears, then reads the intent the menu
 * started and compares its "options" extra with a string built by TicTacToe.serialize, so these
 * tests fail if the menu's start state and serialize's format drift apart.
 */
package com.velrovex.tictactoe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private Menu menu;

    @Before
    public void setUp() {
        menu = Robolectric.buildActivity(Menu.class).setup().get();
    }

    @Test
    public void opensWithTitleAndButtonsInKindergFont() {
        assertEquals("Tic Tac Toe", ((TextView)menu.findViewById(R.id.title)).getText().toString());
        for (int id : new int[] {R.id.title, R.id.onePlayer, R.id.twoPlayer}) {
            TextView view = menu.findViewById(id);
            assertTrue(view.isShown());
            // The test expects the family name in the shadow's font description to be the asset
            // path the typeface was loaded from.
            assertEquals("fonts/Kinderg.ttf",
                    shadowOf(view.getTypeface()).getFontDescription().getFamilyName());
        }
    }

    @Test
    public void onePlayerStartsComputerGameAtChosenDifficulty() {
        menu.findViewById(R.id.onePlayer).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Choose difficulty", dialog.getTitle().toString());
        assertArrayEquals(new CharSequence[] {"Easy", "Medium", "Hard"}, dialog.getItems());

        // The difficulty constant also serves as the list index, so this holds only while Easy,
        // Medium and Hard sit at positions equal to their constants.
        dialog.clickOnItem(Solver.DIFFICULTY_HARD);
        // Expected start: empty board, player 1 to move and opening, no winner, no moves, all
        // scores zero, computer on and sound on.
        assertStarted(TicTacToe.serialize(new byte[3][3], (byte)1, (byte)0, (byte)0, (byte)1,
                false, true, 0, 0, 0, Solver.DIFFICULTY_HARD, true));
    }

    @Test
    public void twoPlayerStartsGameWithoutComputer() {
        menu.findViewById(R.id.twoPlayer).performClick();
        assertStarted(TicTacToe.serialize(new byte[3][3], (byte)1, (byte)0, (byte)0, (byte)1,
                false, false, 0, 0, 0, (byte)1, true));
    }

    private void assertStarted(String options) {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(TicTacToe.class.getName(), intent.getComponent().getClassName());
        assertEquals(options, intent.getStringExtra("options"));
    }
}
