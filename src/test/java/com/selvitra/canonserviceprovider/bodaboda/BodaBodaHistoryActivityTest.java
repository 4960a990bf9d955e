/*
 * Opens BodaBodaHistoryActivity with the extra that MainActivity sends and checks both outcomes.
 * An agent with rides sees one row per ride. An agent with none gets an alert whose positive
 * button returns to MainActivity.
 */
package com.selvitra.canonserviceprovider.bodaboda;

import static com.selvitra.canonserviceprovider.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selvitra.canonserviceprovider.MainActivity;
import com.selvitra.canonserviceprovider.R;
import com.selvitra.canonserviceprovider.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BodaBodaHistoryActivityTest {

    private static BodaBodaHistoryActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BodaBodaHistoryActivity.class)
                .putExtra("customerOrDriver", "BodaBodaAgents");
        BodaBodaHistoryActivity activity = Robolectric.buildActivity(BodaBodaHistoryActivity.class, intent).setup().get();
        // idle() runs the posted database callbacks, so the list or the alert is in place before
        // the test looks.
        idle();
        return activity;
    }

    @Test
    public void listsTheAgentsRides() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        FirebaseDatabase database = TestApp.signIn("agent2");
        // The agent's bodabodahistory node lists only ride ids. Each ride's timestamp and
        // destination sit under the top-level bodabodahistory node by that id, and the rows are
        // expected in ride id order.
        database.getReference("Users/BodaBodaAgents/agent2/bodabodahistory").setValue(Map.of("ride1", true, "ride2", true));
        // timestamp is in seconds. 86400 is one day after the epoch, 2 January 1970 00:00 UTC, and
        // is shown as 12:00. 90000 adds one hour and is shown as 01:00, so the expected text uses
        // a 12-hour clock.
        database.getReference("bodabodahistory/ride1").setValue(Map.of("timestamp", 86400L, "destination", "Kampala"));
        database.getReference("bodabodahistory/ride2").setValue(Map.of("timestamp", 90000L, "destination", "Entebbe"));

        BodaBodaHistoryActivity activity = open();

        // Once rides are found, the latest dialog is expected to be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> rows = TestApp.rows(activity.findViewById(R.id.taxihistoryRecyclerView),
                R.id.rideId, R.id.time, R.id.destination);
        assertEquals(List.of("ride1 02-01-1970 12:00 Kampala", "ride2 02-01-1970 01:00 Entebbe"), rows);
    }

    @Test
    public void noHistoryAlertGoesBackToTheMainScreen() {
        // agent3 has no history node at all in the freshly cleared database, which is what brings
        // up the alert.
        TestApp.signIn("agent3");

        BodaBodaHistoryActivity activity = open();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("HISTORY ALERT", ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        ((android.support.v7.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
