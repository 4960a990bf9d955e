/*
 * Lists the signed-in user's boda boda rides. It reads ride keys from
 * Users/<customerOrDriver>/<uid>/bodabodahistory, then fetches each ride from the top-level
 * bodabodahistory node and appends a row with the ride id, a formatted date and the destination.
 * The customerOrDriver extra from the launching intent picks the user table. A progress dialog
 * covers the key read, and an empty history shows an alert whose OK opens MainActivity.
 */
package com.selvitra.canonserviceprovider.bodaboda;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;

import com.selvitra.canonserviceprovider.MainActivity;
import com.selvitra.canonserviceprovider.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BodaBodaHistoryActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private String userId;
    private ProgressDialog progressDialog;
    private String customerOrDriver;
    private List<BodaBodaHistoryListItem> listItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bodaboda_history);

        progressDialog = new ProgressDialog(BodaBodaHistoryActivity.this);


        recyclerView = findViewById(R.id.taxihistoryRecyclerView);
        layoutManager = new LinearLayoutManager(BodaBodaHistoryActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // getExtras() is null when the activity is launched without extras, so callers must pass
        // this value, and it must name a child of Users.
        customerOrDriver = getIntent().getExtras().getString("customerOrDriver");
        userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        progressDialog.setTitle("Ride history");
        progressDialog.setMessage("Loading ride history..please wait");
        progressDialog.show();

        //initiate our list
        listItems = new ArrayList<>();

        getUserHistoryIds();
    }

    private void getUserHistoryIds(){
        FirebaseDatabase.getInstance().getReference().child("Users").child(customerOrDriver).child(userId).child("bodabodahistory").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){

                    // Dismissed as soon as the keys arrive, before the per-ride reads finish.
                    progressDialog.dismiss();
                    for (DataSnapshot child: dataSnapshot.getChildren()){
                        // One single-value read per key; each adds its row when its read returns.
                        FetchRideInformation(child.getKey());
                    }
                }else{
                    progressDialog.dismiss();
                    //no history is found
                    AlertDialog.Builder builder;
                    // The Material alert theme is used from API 21 on, the default dialog theme
                    // below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        builder = new AlertDialog.Builder(BodaBodaHistoryActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                    }else{
                        builder = new AlertDialog.Builder(BodaBodaHistoryActivity.this);
                    }
                    builder.setTitle("HISTORY ALERT").setMessage("You currently have no service history").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //send the user back to the main screen
                            startActivity(new Intent(BodaBodaHistoryActivity.this, MainActivity.class));
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled read only the dialog closes, and the list stays empty.
                progressDialog.dismiss();
            }
        });
    }

    private void FetchRideInformation(String rideKey){
        FirebaseDatabase.getInstance().getReference().child("bodabodahistory").child(rideKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    String rideId = dataSnapshot.getKey();
                    // Defaults used when a ride lacks a key: timestamp 0 and an empty destination.
                    Long timeStamp = 0L;
                    String destination = "";
                    for (DataSnapshot child: dataSnapshot.getChildren()){
                        if (child.getKey().equals("timestamp"))
                            timeStamp = Long.valueOf(child.getValue().toString());

                        if(child.getKey().equals("destination"))
                            destination = child.getValue().toString();


                    }
                    BodaBodaHistoryListItem historyListItem = new BodaBodaHistoryListItem(rideId,getDate(timeStamp),destination);
                    //add item in the list
                    listItems.add(historyListItem);
                    // A new adapter over the shared list is built per ride, e.g. three rides make
                    // three adapters and the last one shows all three rows.
                    adapter = new BodaBodaHistoryRecyclerAdapter(listItems,getApplicationContext());
                    adapter.notifyDataSetChanged();
                    recyclerView.setAdapter(adapter);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private String getDate(Long timeStamp) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Seconds are multiplied by 1000 to get milliseconds; "hh" is a 12-hour clock with no
        // AM/PM, so a ride at 14:05 shows its day followed by "02:05".
        calendar.setTimeInMillis(timeStamp * 1000);
        return DateFormat.format("dd-MM-yyyy hh:mm",calendar).toString();
    }

}
