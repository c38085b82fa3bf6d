package com.velvatia.dev;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velvatia.dev.util.PrefManager;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigate();
    }

    private void navigate() {
        // The 200 ms pause runs off the main thread; the finally block still opens the next screen
        // (the welcome screen until it has been seen, then MainActivity) and finishes if the sleep
        // is interrupted.
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                boolean welcomeSeen = new PrefManager(SplashActivity.this).isWelcomeScreenVisited();
                startActivity(new Intent(SplashActivity.this, welcomeSeen ? MainActivity.class : WelcomeActivity.class));
                finish();
            }
        }).start();
    }
}
