/*
 * Test helpers around the one process-wide database and the main looper. Database callbacks are
 * posted to the main thread, so signIn, read and the tests call idle() to run them before checking
 * results.
 */
package com.selvitra.canonserviceprovider;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/** Signs an agent in on an empty database; reads values and list rows back once the main thread has run. */
public final class TestApp {

    public static FirebaseDatabase signIn(String uid) {
        System.setProperty("auth.uid", uid);
        // Writing null at the root empties the whole tree, so data from an earlier test cannot
        // carry into the next.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        idle();
        return FirebaseDatabase.getInstance();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Object read(String path) {
        // The one-slot array lets the anonymous listener hand its value back. It stays null when
        // nothing is stored at the path.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /** Each row of the list, as the texts of the views ids joined by spaces. */
    public static List<String> rows(RecyclerView recyclerView, int... ids) {
        // Measuring, then laying out in a 480 by 4000 pixel box, makes RecyclerView create and
        // bind its rows. findViewHolderForAdapterPosition finds only rows that were laid out, so
        // every row must fit in that height.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            View row = recyclerView.findViewHolderForAdapterPosition(i).itemView;
            StringBuilder texts = new StringBuilder();
            for (int id : ids) {
                texts.append(texts.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(texts.toString());
        }
        return rows;
    }
}
