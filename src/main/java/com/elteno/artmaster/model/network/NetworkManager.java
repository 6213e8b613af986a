/*
 * Keeps a single app-wide flag saying whether the network is usable. Init starts one
 * NetworkChecker, stores its answer and then calls the delegate's onComplete. Success or failure,
 * the delegate hears only onComplete. Init also registers a connectivity broadcast receiver that
 * keeps rewriting the flag for as long as the app runs. The flag stays false until the first check
 * finishes or the first broadcast arrives.
 */
package com.elteno.artmaster.model.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;

public class NetworkManager {

	protected static final String	TAG = "[NetworkManager]";
	
	private static NetworkManager	instance = null;
	
	private Boolean					isAvailable = false;
	
	private ConnectivityChangeReceiver	receiver = null;
	
	
	private NetworkManager() {
		
		
	}
	
	
	public static NetworkManager getInstance() {
		
		if( instance == null )
			instance = new NetworkManager();
		
		return instance;
	}
	
	public void init( Activity activity, final CompleteFailDelegate delegate ) {
		Log.v( TAG, "init" );
		
		NetworkChecker	checker = new NetworkChecker( activity, new NetworkChecker.OnNetworkCheckedListener() {
			
			@Override
			public void onChecked( final Boolean _isAvailable ) {
				
				Log.d( TAG, "isAvailable: " + _isAvailable );
				
				isAvailable = _isAvailable;
				
				delegate.onComplete();
			}
			
		});
		
		checker.execute();
		
		// One receiver, registered on the application context, so no activity is held.
		if( receiver == null ) {
			receiver = new ConnectivityChangeReceiver();
			activity.getApplicationContext().registerReceiver( 	receiver, 
										new IntentFilter( "android.net.conn.CONNECTIVITY_CHANGE" ) );
		}
	}
	
	class ConnectivityChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The broadcast tells a lost connection by its no-connectivity extra.
			isAvailable = !intent.getBooleanExtra( ConnectivityManager.EXTRA_NO_CONNECTIVITY, false );
			
			Log.v( TAG, "isAvailable " + isAvailable );
		}
		
	}
	
	
	/**
	 * Gives the most recent value written by either the checker or the receiver.
	 */
	public Boolean isAvailable() {
		
		return isAvailable;
	}
}
