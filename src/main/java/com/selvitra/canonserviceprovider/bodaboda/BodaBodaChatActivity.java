/*
 * Shows and sends chat messages for the signed-in boda boda agent's current customer request,
 * stored under Users/BodaBodaAgents/<uid>/BodabodacustomerRequest/Chat. A persistent listener on
 * that node clears the list, and for each message key FetchChatInformation reads the message once
 * and appends it, setting the adapter again each time. Sending pushes a ChatListItem built from
 * the typed text, "Agent" and the current time in seconds, then sets the customer's notification
 * flag to "newMessage". onDestroy detaches the listener that getChatChildren stores in
 * chatListener during onCreate.
 */
package com.selvitra.canonserviceprovider.bodaboda;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.selvitra.canonserviceprovider.ChatListItem;
import com.selvitra.canonserviceprovider.ChatRecyclerAdapter;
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

public class BodaBodaChatActivity extends AppCompatActivity {
    private ImageButton btn_send;
    RelativeLayout activity_chat;
    private  static int SIGN_IN_REQUEST_CODE =  1;

    private String clientId;
    private String customerId;
    private String userPhoneNumber;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private List<ChatListItem> listItems;
    private String driverID;
    private ValueEventListener chatListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bodaboda_chat);


        activity_chat = findViewById(R.id.activity_chat);
        btn_send = findViewById(R.id.btn_send);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(BodaBodaChatActivity.this);
        ((LinearLayoutManager)layoutManager).setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        // Values from the launching intent; customerId is needed by createClientMessageNote on
        // every send.
        clientId = getIntent().getStringExtra("clientId");
        customerId = getIntent().getStringExtra("customerId");
        userPhoneNumber =  getIntent().getStringExtra("phone");
        // Requires a signed-in user; the uid picks the agent node for both reading and sending.
        driverID = FirebaseAuth.getInstance().getCurrentUser().getUid();


        listItems = new ArrayList<>();
        getChatChildren();

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EditText editText = findViewById(R.id.text_send);


                // push() creates a new key that sorts after earlier ones, so messages read back in
                // send order; the time is stored as a string of seconds, which
                // FetchChatInformation parses back with Long.valueOf, and the write also triggers
                // the persistent listener to rebuild the list.
                FirebaseDatabase.getInstance().getReference().child("Users").child("BodaBodaAgents").child(driverID).child("BodabodacustomerRequest").child("Chat").push().setValue(new ChatListItem(editText.getText().toString(),"Agent",
                        getCurrentTimeStamp().toString()));

                // Cleared only after the text has been read into the new message.
                editText.setText("");
                //create a note for the client about message
                createClientMessageNote();


            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops refetching the thread once the screen is gone.
        FirebaseDatabase.getInstance().getReference().child("Users").child("BodaBodaAgents").child(driverID).child("BodabodacustomerRequest").child("Chat").removeEventListener(chatListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //get result after return from sign in
        if(requestCode == SIGN_IN_REQUEST_CODE){
            if(resultCode == RESULT_OK){
                Snackbar.make(activity_chat,"Successfully signed in welcome!",Snackbar.LENGTH_SHORT).show();
            }else{
                Snackbar.make(activity_chat,"We coudnt signu in..pLease try agin later",Snackbar.LENGTH_SHORT).show();
            }
        }
    }



    private Long getCurrentTimeStamp(){

        // Whole seconds since the epoch, with the fraction dropped by integer division, e.g.
        // 1,234,567 ms gives 1234.
        return System.currentTimeMillis()/1000;
    }
    private void getChatChildren(){
        // Fires again on every new message, empties the list and reads every child once more.
        chatListener = FirebaseDatabase.getInstance().getReference().child("Users").child("BodaBodaAgents").child(driverID).child("BodabodacustomerRequest").child("Chat").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    // Clearing first keeps a rebuild from duplicating earlier rows; a thread of n
                    // messages then costs n single reads, each appending when it returns.
                    listItems.clear();
                    for (DataSnapshot child: dataSnapshot.getChildren()){
                        FetchChatInformation(child.getKey());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Snackbar.make(activity_chat,"Could not load the messages, please try again later",Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new adapter around the same list, then reads the message once and appends it.
     */
    private void FetchChatInformation(String chatId){

        // Every message creates another adapter over the same listItems, so whichever adapter was
        // set last sees every appended item.
        adapter = new ChatRecyclerAdapter(listItems,getApplicationContext());
        adapter.notifyDataSetChanged();

        FirebaseDatabase.getInstance().getReference().child("Users").child("BodaBodaAgents").child(driverID).child("BodabodacustomerRequest").child("Chat").child(chatId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    String chatMessage = "";
                    String chatMessageSender ="";
                    Long chatTime = 0L;
                    // Fields missing from a message keep their defaults, an empty text or sender
                    // and time 0.
                    for (DataSnapshot child: dataSnapshot.getChildren()){
                        //getting time of the message

                        if (child.getKey().equals("chatTime"))
                            chatTime = Long.valueOf(child.getValue().toString());
                        if (child.getKey().equals("chatMessage"))
                            chatMessage = child.getValue().toString();
                        if (child.getKey().equals("chatMessageSender"))
                            chatMessageSender = child.getValue().toString();
                    }
                    //create new objects
                    ChatListItem chatListItem = new ChatListItem(chatMessage,chatMessageSender,getDate(chatTime));
                    listItems.add(chatListItem);

                    adapter.notifyDataSetChanged();
                    recyclerView.setAdapter(adapter);


                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    private String getDate(Long time){
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Seconds are multiplied by 1000 to get milliseconds; "hh:mm" is a 12-hour clock with no
        // AM/PM and no date, so 14:05 local time shows as "02:05".
        calendar.setTimeInMillis(time*1000);
        return DateFormat.format("hh:mm",calendar).toString();
    }

    private void createClientMessageNote(){
        // Overwrites the customer's flag with the same value on every send, so it records only
        // that some new message exists, not how many.
        FirebaseDatabase.getInstance().getReference().child("Users").child("Customers").child(customerId).child("notification").setValue("newMessage");
    }

}
