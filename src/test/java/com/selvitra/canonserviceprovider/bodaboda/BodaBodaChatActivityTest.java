/*
 * Opens BodaBodaChatActivity for agent1 on a chat holding two customer messages. It checks the
 * shown thread, sending a message, a live edit and the sign-in result. Each pushed key sorts after
 * earlier ones, so stored messages stay in push order.
 */
package com.selvitra.canonserviceprovider.bodaboda;

import static com.selvitra.canonserviceprovider.TestApp.idle;
import static com.selvitra.canonserviceprovider.TestApp.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.selvitra.canonserviceprovider.ChatListItem;
import com.selvitra.canonserviceprovider.R;
import com.selvitra.canonserviceprovider.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BodaBodaChatActivityTest {
    private static final String CHAT = "Users/BodaBodaAgents/agent1/BodabodacustomerRequest/Chat";

    @Test
    public void showsTheThreadAndSendsAMessage() {
        // chatTime is seconds since the epoch, shown in the default time zone, so UTC fixes the
        // text. 3600 becomes 01:00, and 7260, two hours and one minute, becomes 02:01.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DatabaseReference chat = TestApp.signIn("agent1").getReference(CHAT);
        DatabaseReference first = chat.push();
        first.setValue(new ChatListItem("Where are you?", "Customer", "3600"));
        chat.push().setValue(new ChatListItem("At the gate", "Customer", "7260"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BodaBodaChatActivity.class)
                .putExtra("customerId", "customer1").putExtra("clientId", "client1").putExtra("phone", "0700000000");
        BodaBodaChatActivity activity = Robolectric.buildActivity(BodaBodaChatActivity.class, intent).setup().get();
        idle();
        assertEquals(List.of("Customer Where are you? 01:00", "Customer At the gate 02:01"), rows(activity));

        EditText text = activity.findViewById(R.id.text_send);
        text.setText("On my way");
        // Whole seconds are taken before the click, so the stored chatTime can be bounded from
        // both sides.
        long before = System.currentTimeMillis() / 1000;
        activity.findViewById(R.id.btn_send).performClick();
        idle();

        assertEquals("", text.getText().toString());
        // Sending is expected to set the customer's notification to newMessage as well as store
        // the message.
        assertEquals("newMessage", read("Users/Customers/customer1/notification"));
        Map<String, Object> messages = (Map<String, Object>) read(CHAT);
        // The map read back is ordered by key, and the new message holds the third pushed key, so
        // index 2 is the one just sent.
        Map<String, Object> sent = (Map<String, Object>) new ArrayList<>(messages.values()).get(2);
        assertEquals("On my way", sent.get("chatMessage"));
        assertEquals("Agent", sent.get("chatMessageSender"));
        long chatTime = Long.parseLong((String) sent.get("chatTime"));
        assertTrue(chatTime >= before && chatTime <= System.currentTimeMillis() / 1000);
        List<String> rows = rows(activity);
        assertEquals(3, rows.size());
        // Only the start of the row is checked, because its time part depends on the clock at
        // sending.
        assertTrue(rows.get(2).startsWith("Agent On my way "));

        // Changing one field of an existing message is expected to update its row in place,
        // leaving three rows. This shows the thread listener is still registered and the list is
        // rebuilt, not appended to.
        first.child("chatMessage").setValue("Where are you now?");
        idle();
        rows = rows(activity);
        assertEquals(3, rows.size());
        assertEquals("Customer Where are you now? 01:00", rows.get(0));

        // Request code 1 with RESULT_OK is expected to show the welcome snackbar.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        idle();
        TextView snackbar = activity.findViewById(R.id.snackbar_text);
        assertEquals("Successfully signed in welcome!", snackbar.getText().toString());
    }

    private static List<String> rows(BodaBodaChatActivity activity) {
        return TestApp.rows(activity.findViewById(R.id.recycler_view), R.id.chatMessageSender, R.id.chatMessage, R.id.chatTime);
    }
}
