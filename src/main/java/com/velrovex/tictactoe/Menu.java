package com.velrovex.tictactoe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * TicTacToe. Main menu. Gives user a choice between playing against another player or the computer.
 * 
 */
public class Menu extends Activity {
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        // The font is loaded from assets on every creation; a missing file throws here before any
        // view is styled.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Kinderg.ttf");
        TextView title = findViewById(R.id.title);
        title.setTypeface(tf);
        Button onePlayer = findViewById(R.id.onePlayer);
        onePlayer.setTypeface(tf);
        Button twoPlayer = findViewById(R.id.twoPlayer);
        twoPlayer.setTypeface(tf);
    }
    
    public void onePlayer(View view) {
        //Get difficulty options
        final String diffEasy = getString(R.string.difficulty_easy);
        final String diffMed = getString(R.string.difficulty_medium);
        final String diffHard = getString(R.string.difficulty_hard);
        // Item order matters: the clicked index is passed on as the difficulty byte.
        final CharSequence[] items = {diffEasy, diffMed, diffHard};

        //Build alert dialog to choose difficulty
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_difficulty));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Intent intent = new Intent(Menu.this, TicTacToe.class);
                // The serialize arguments are positional and must match the order
                // TicTacToe.serialize expects; here the eleventh argument carries the chosen list
                // index, so list order must stay easy, medium, hard to line up with the Solver
                // difficulty constants 0, 1, 2.
                String options = TicTacToe.serialize(new byte[3][3],
                        (byte)1,
                        (byte)0, 
                        (byte)0, 
                        (byte)1, 
                        false, 
                        true, 
                        0, 
                        0, 
                        0, 
                        (byte)item, 
                        true);
                intent.putExtra("options", options);
                startActivity(intent);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    public void twoPlayer(View view) {
        //Not against computer
        Intent intent = new Intent(Menu.this, TicTacToe.class);
        // Same positional options as the one-player path, but the computer flag is false and the
        // difficulty slot is fixed at medium, which the game ignores without a computer player.
        String options = TicTacToe.serialize(new byte[3][3],
                (byte)1,
                (byte)0,
                (byte)0,
                (byte)1,
                false,
                false,
                0,
                0, 
                0, 
                Solver.DIFFICULTY_MEDIUM, 
                true);
        intent.putExtra("options", options);
        startActivity(intent);
    }
    
}
