package com.elteno.artmaster.model.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;

/**
 * Singleton holding the last known reachability state.
 */
public class NetworkManager {

	protected static final String	TAG = "[NetworkManager]";
	
	private static NetworkManager	instance = null;
	
	/**
	 * Reports false until the first check completes.
	 */
	private Boolean					isAvailable = false;
	
	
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
			public void onCheked( final Boolean _isAvailable ) {
				
				Log.d( TAG, "isAvailable: " + _isAvailable );
				
				isAvailable = _isAvailable;
				
				// The delegate completes whatever the result is, so startup never blocks on
				// connectivity.
				delegate.onComplete();
			}
			
		});
		
		checker.execute();
		
		// Each call registers another receiver on the given activity.
		activity.registerReceiver( 	new ConnectivityChangeReceiver(), 
									new IntentFilter( "android.net.conn.CONNECTIVITY_CHANGE" ) );
	}
	
	class ConnectivityChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Bundle		extras = intent.getExtras();
			
			// The state changes only when the broadcast carries an "isAvailable" extra. Otherwise
			// the previous value stays.
			if( extras.containsKey( "isAvailable" ) )
				isAvailable = extras.getBoolean( "isAvailable" );
			
			Log.v( TAG, "isAvailable " + isAvailable );
		}
		
	}
	
	
	public Boolean isAvailable() {
		
		return isAvailable;
	}
}
