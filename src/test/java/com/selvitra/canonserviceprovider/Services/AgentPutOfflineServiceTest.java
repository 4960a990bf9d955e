/*
 * Checks which available-agents node AgentPutOfflineService clears when the app's task is removed
 * or the service is destroyed. The agent's service name under Users/AllServiceProviders picks the
 * node, and only the signed-in agent's key is expected to leave it. Each test signs agent4 in on
 * an empty database and creates the service first. idle() then runs the posted database callbacks
 * before anything is read back.
 */
package com.selvitra.canonserviceprovider.Services;

import static com.selvitra.canonserviceprovider.TestApp.idle;
import static com.selvitra.canonserviceprovider.TestApp.read;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;
import com.selvitra.canonserviceprovider.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AgentPutOfflineServiceTest {
    private FirebaseDatabase database;
    private ServiceController<AgentPutOfflineService> controller;

    @Before
    public void signIn() {
        database = TestApp.signIn("agent4");
        controller = Robolectric.buildService(AgentPutOfflineService.class).create();
    }

    /** Sets the agent's service, and lists the agent with another one under the available node. */
    private void online(String service, String available) {
        database.getReference("Users/AllServiceProviders/agent4/service").setValue(service);
        // agent9 is expected to stay in every case, so the node is never emptied. An emptied node
        // would be removed, read would return null, and agents() would fail on it.
        database.getReference(available).setValue(Map.of("agent4", Map.of("g", "kzf0v1"), "agent9", Map.of("g", "kzf0v2")));
        idle();
    }

    private static Set<String> agents(String available) {
        return ((Map<String, Object>) read(available)).keySet();
    }

    @Test
    public void taxiAgentLeavesDriversAvailableWhenTheTaskGoesOrTheServiceEnds() {
        online("Taxi", "driversAvailable");
        // The service stays created after onTaskRemoved, so the same controller can be refilled
        // and then destroyed for the second check.
        controller.get().onTaskRemoved(new Intent());
        idle();
        assertEquals(Set.of("agent9"), agents("driversAvailable"));

        online("Taxi", "driversAvailable");
        controller.destroy();
        idle();
        assertEquals(Set.of("agent9"), agents("driversAvailable"));
    }

    @Test
    public void endingBeforeTheServiceIsReadRemovesNothing() {
        database.getReference("driversAvailable/agent4/g").setValue("kzf0v1");
        // No service name is stored, and idle() is not called between create and destroy. The test
        // therefore expects agent4 to remain listed.
        controller.destroy();
        idle();
        assertEquals(Set.of("agent4"), agents("driversAvailable"));
    }

    @Test
    public void serviceNamePicksTheAvailableNode() {
        online("Doctor", "DoctorsAvailable");
        controller.get().onTaskRemoved(new Intent());
        idle();
        assertEquals(Set.of("agent9"), agents("DoctorsAvailable"));

        // A service other than Taxi or Doctor is expected to leave both nodes alone. agent4 is put
        // back under DoctorsAvailable first, so a removal there would show.
        online("Tailor", "driversAvailable");
        database.getReference("DoctorsAvailable/agent4/g").setValue("kzf0v1");
        controller.get().onTaskRemoved(new Intent());
        idle();
        assertEquals(Set.of("agent4", "agent9"), agents("driversAvailable"));
        assertEquals(Set.of("agent4", "agent9"), agents("DoctorsAvailable"));
    }
}
