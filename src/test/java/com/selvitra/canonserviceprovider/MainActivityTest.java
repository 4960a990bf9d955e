/*
 * Starts MainActivity under Robolectric. It checks that onCreate starts AgentPutOfflineService and
 * that the history button opens BodaBodaHistoryActivity with the BodaBodaAgents extra.
 */
package com.selvitra.canonserviceprovider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvitra.canonserviceprovider.Services.AgentPutOfflineService;
import com.selvitra.canonserviceprovider.bodaboda.BodaBodaHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: run alone (-Dtest=MainActivityTest) it launches the app for a signed-in agent. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheOfflineServiceAndOpensTheAgentsRideHistory() {
        // FirebaseAuth.getCurrentUser reads auth.uid. Setting it before setupActivity means any
        // code run while the activity starts sees agent1 signed in.
        System.setProperty("auth.uid", "agent1");
        // setupActivity runs the activity through onResume, so the service has already been
        // started when the next line looks for it.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AgentPutOfflineService.class.getName(), service.getComponent().getClassName());

        activity.findViewById(R.id.historyButton).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(BodaBodaHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("BodaBodaAgents", history.getStringExtra("customerOrDriver"));
    }
}
