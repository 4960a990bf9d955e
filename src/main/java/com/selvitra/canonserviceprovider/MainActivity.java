package com.selvitra.canonserviceprovider;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.selvitra.canonserviceprovider.Services.AgentPutOfflineService;
import com.selvitra.canonserviceprovider.bodaboda.BodaBodaHistoryActivity;

/**
 * Main screen of the agent app. Starts the service that puts the agent offline once the app is
 * gone, and opens the agent's ride history.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // This runs on every create, rotation included. Starting a service that is already running
        // only delivers it another start.
        startService(new Intent(MainActivity.this, AgentPutOfflineService.class));

        Button historyButton = findViewById(R.id.historyButton);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the agents' table under Users
                Intent intent = new Intent(MainActivity.this, BodaBodaHistoryActivity.class);
                // This must match the node under Users. The history test keeps an agent's rides at
                // Users/BodaBodaAgents/<uid>/bodabodahistory.
                intent.putExtra("customerOrDriver", "BodaBodaAgents");
                startActivity(intent);
            }
        });
    }
}
