/*
 * Takes a signed-in service provider off the live availability map when the app's task is removed
 * or the service is destroyed. On creation it listens to the provider's node under
 * Users/AllServiceProviders, reads its "service" value and from that picks a per-service agent
 * node, where a second listener keeps the latest wallet balance. The service name, kept in a
 * shared field, later decides which GeoFire availability node the user's key is removed from. Both
 * listeners are persistent: the service listener can swap the agent listener at any time, and
 * onDestroy detaches both.
 */
package com.selvitra.canonserviceprovider.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.firebase.geofire.GeoFire;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

public class AgentPutOfflineService extends Service {

    //firebase
    private FirebaseAuth mAuth;
    /**
     * Points at Users/AllServiceProviders/<userID>; set once in onCreate and watched for its
     * "service" key.
     */
    private DatabaseReference mServiceDatabase;
    /**
     * The agent node for the current service, e.g. Users/Drivers/<userID> for "Taxi"; it stays
     * null until a snapshot with a known service arrives, which is why every use is guarded by the
     * mUserInfoListener check.
     */
    private DatabaseReference mAgentDatabase;

    /**
     * Uid of the signed-in user, used both as the last path segment of each database reference and
     * as the GeoFire key to remove.
     */
    private String userID;

    /**
     * service holds the last "service" value read and stays null until the first snapshot;
     * wallet_balance holds the latest "walletBalance" as text.
     */
    private String service,wallet_balance;

    /**
     * The listeners on mServiceDatabase and mAgentDatabase, removed when the service ends.
     */
    private ValueEventListener mServiceListener, mUserInfoListener;


    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // get info used by the service to perform operation
        mAuth = FirebaseAuth.getInstance();

        // getCurrentUser() is null when nobody is signed in, so a user must be signed in before
        // this service starts or this line throws.
        userID = mAuth.getCurrentUser().getUid();

        mServiceDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("AllServiceProviders").child(userID);
        getServiceProvided();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // when service is destroyed by OS, set agent status to offline
        putAgentOffline();

        // mServiceListener is set in onCreate, so only the agent listener, which exists only after
        // a snapshot with a known service, needs the null check.
        mServiceDatabase.removeEventListener(mServiceListener);
        if (mUserInfoListener != null)
            mAgentDatabase.removeEventListener(mUserInfoListener);
    }

    private void getServiceProvided(){
        // A persistent listener, so a change of service in the database moves mAgentDatabase to
        // the new table and attaches another getUserInfo listener in place of the earlier one.
        mServiceListener = mServiceDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Requiring at least one child makes sure getValue() returns a Map before the
                // cast; a missing node or a plain leaf value is skipped.
                if (dataSnapshot.exists()&&dataSnapshot.getChildrenCount()>0){
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    if (map.get("service")!=null){
                        service = map.get("service").toString();
                        // The old listener must be removed before mAgentDatabase is reassigned
                        // below, because it is registered on the old reference; a name that
                        // matches no branch still loses its old listener and gets no new one.
                        if (mUserInfoListener != null)
                            mAgentDatabase.removeEventListener(mUserInfoListener);

                        // Each branch maps a service name to its agent table, e.g. "Taxi" to
                        // Users/Drivers/<userID>; the availability node for the same name is
                        // chosen separately in putAgentOffline, so a new service needs a branch in
                        // both chains.
                        if(service.equals("Boda Boda")){
                            mAgentDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("BodaBodaAgents").child(userID);
                            getUserInfo();

                        }else if(service.equals("Taxi")){
                            mAgentDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("Drivers").child(userID);
                            getUserInfo();
                        }else if(service.equals("Delivery")){
                            mAgentDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("DeliveryAgents").child(userID);
                            getUserInfo();

                        }else if(service.equals("Car Rental")){
                            mAgentDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("CarRentalAgents").child(userID);
                            getUserInfo();
                        }
                        else if(service.equals("Plumbing")){
                            mAgentDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("PlumbingAgents").child(userID);
                            getUserInfo();
                        }else if(service.equals("Massage")){
                            mAgentDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("MassageAgents").child(userID);
                            getUserInfo();
                        }else if(service.equals("Electrician")){
                            mAgentDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("Electricians").child(userID);
                            getUserInfo();
                        }else if(service.equals("Fumigation")){
                            mAgentDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("FumigationAgents").child(userID);
                            getUserInfo();
                        }
                        else if(service.equals("Cleaning")){
                            mAgentDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("CleaningAgents").child(userID);
                            getUserInfo();
                        }
                        else if(service.equals("Salon")){
                            mAgentDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("SalonAgents").child(userID);
                            getUserInfo();
                        }else if(service.equals("Doctor")){
                            mAgentDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("Doctors").child(userID);
                            getUserInfo();
                        } else if(service.equals("Gas Refill")){
                            mAgentDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("GasAgents").child(userID);
                            getUserInfo();
                        }else if(service.equals("Mechanic")){
                            mAgentDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child("Mechanics").child(userID);
                            getUserInfo();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after killing it; the intent may
        // then be null, which this method never reads.
        return START_STICKY;

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Runs when the user clears the app from recents; the service and its listeners keep
        // running, and putAgentOffline runs again when the service is later destroyed.
        putAgentOffline();
    }

    /**
     * Removes userID from the GeoFire node for the agent's service, for example "driversAvailable"
     * for "Taxi". Does nothing before the first snapshot has set service, or for an unknown service
     * name. The completion listeners ignore errors, so a failed removal leaves the
     * agent listed.
     */
    private void putAgentOffline(){
        if(service == null)
            return;
        // Matching uses exact equals, so the name must match the stored value in case and spacing,
        // e.g. "Gas Refill" with a space.
        if(service.equals("Boda Boda")){
            DatabaseReference refAvailable = FirebaseDatabase.getInstance().getReference("bodaBodasAvailable");

            // Each branch builds a fresh GeoFire on its node and removes only the userID key;
            // removeLocation is asynchronous, so this method returns before the write completes.
            GeoFire geoFireAvailable = new GeoFire(refAvailable);
            geoFireAvailable.removeLocation(userID, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });

        }else if(service.equals("Taxi")){
            DatabaseReference refAvailable = FirebaseDatabase.getInstance().getReference("driversAvailable");

            GeoFire geoFireAvailable = new GeoFire(refAvailable);
            geoFireAvailable.removeLocation(userID, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
        }else if(service.equals("Delivery")){
            DatabaseReference refAvailable = FirebaseDatabase.getInstance().getReference("deliveryAgentsAvailable");

            GeoFire geoFireAvailable = new GeoFire(refAvailable);
            geoFireAvailable.removeLocation(userID, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
        }else if(service.equals("Car Rental")){
            DatabaseReference refAvailable = FirebaseDatabase.getInstance().getReference("carRentalAgentsAvailable");

            GeoFire geoFireAvailable = new GeoFire(refAvailable);
            geoFireAvailable.removeLocation(userID, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
        } else if(service.equals("Plumbing")){
            DatabaseReference refAvailable = FirebaseDatabase.getInstance().getReference("plumbingAgentsAvailable");

            GeoFire geoFireAvailable = new GeoFire(refAvailable);
            geoFireAvailable.removeLocation(userID, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
        } else if(service.equals("Massage")){
            DatabaseReference refAvailable = FirebaseDatabase.getInstance().getReference("massageAgentsAvailable");

            GeoFire geoFireAvailable = new GeoFire(refAvailable);
            geoFireAvailable.removeLocation(userID, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
        } else if(service.equals("Electrician")){
            DatabaseReference refAvailable = FirebaseDatabase.getInstance().getReference("electriciansAvailable");

            GeoFire geoFireAvailable = new GeoFire(refAvailable);
            geoFireAvailable.removeLocation(userID, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
        } else if(service.equals("Fumigation")){
            DatabaseReference refAvailable = FirebaseDatabase.getInstance().getReference("fumigationAgentsAvailable");

            GeoFire geoFireAvailable = new GeoFire(refAvailable);
            geoFireAvailable.removeLocation(userID, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
        }else if(service.equals("Cleaning")){
            DatabaseReference refAvailable = FirebaseDatabase.getInstance().getReference("cleaningAgentsAvailable");

            GeoFire geoFireAvailable = new GeoFire(refAvailable);
            geoFireAvailable.removeLocation(userID, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
        }else if(service.equals("Salon")){
            DatabaseReference refAvailable = FirebaseDatabase.getInstance().getReference("salonAgentsAvailable");

            GeoFire geoFireAvailable = new GeoFire(refAvailable);
            geoFireAvailable.removeLocation(userID, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
        } else if(service.equals("Doctor")){
            // Unlike its neighbours this node name starts with a capital letter; Firebase paths
            // are case-sensitive, so readers of this node must use the same spelling.
            DatabaseReference refAvailable = FirebaseDatabase.getInstance().getReference("DoctorsAvailable");

            GeoFire geoFireAvailable = new GeoFire(refAvailable);
            geoFireAvailable.removeLocation(userID, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
        } else if(service.equals("Gas Refill")){
            DatabaseReference refAvailable = FirebaseDatabase.getInstance().getReference("gasAgentsAvailable");

            GeoFire geoFireAvailable = new GeoFire(refAvailable);
            geoFireAvailable.removeLocation(userID, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
        }  else if(service.equals("Mechanic")){
            DatabaseReference refAvailable = FirebaseDatabase.getInstance().getReference("mechanicsAvailable");

            GeoFire geoFireAvailable = new GeoFire(refAvailable);
            geoFireAvailable.removeLocation(userID, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
        }
    }

   private void getUserInfo(){
        // Attaches to whichever node mAgentDatabase holds at call time; the field keeps only the
        // newest listener, so the caller must remove the previous one first, as getServiceProvided
        // does.
        mUserInfoListener = mAgentDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()&&dataSnapshot.getChildrenCount()>0){
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();

                    // An absent key keeps the previous balance; toString turns a stored number
                    // into text, e.g. a Long 250 becomes "250".
                    if (map.get("walletBalance")!=null)
                        wallet_balance = map.get("walletBalance").toString();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

}
