/*
 * Shows the app logo as the whole screen for two seconds, then opens Player and finishes, so
 * pressing back in Player does not return to this screen.
 */
package br.alnotix.tropicalfm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //LOGO
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo_app);
        setContentView(logo);

        //ABRE O PLAYER
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(Splash.this, Player.class));
                // Called after startActivity so that Player is already on its way when this
                // activity leaves the back stack.
                finish();
            }
        }, 2000);
    }
}
