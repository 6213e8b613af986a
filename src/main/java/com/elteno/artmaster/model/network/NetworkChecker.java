/*
 * Tests network access in the background in two steps. First it asks the ConnectivityManager
 * whether an active network is connected. Only if one is does it send an HTTP request to
 * google.com, and only a 200 reply counts as available. The Boolean result is handed to the
 * listener in onPostExecute, which AsyncTask runs on the main thread.
 */
package com.elteno.artmaster.model.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkChecker extends AsyncTask<Void, Void, Boolean> {

	private Context 					context;
	
	private OnNetworkCheckedListener	listener;
	

	public interface OnNetworkCheckedListener {
		
		void onChecked( Boolean isAvailable );
	}
	
	public NetworkChecker( Context context, OnNetworkCheckedListener listener ) {
		super();
		
		this.context  = context;
		this.listener = listener;
	}
	

	@Override
	protected Boolean doInBackground( Void... params ) {
		
		// Every branch below assigns this value: true only for a 200 status, false for no network,
		// another status or an IOException.
		Boolean				result;
		
		ConnectivityManager cm = (ConnectivityManager)
								 context.getSystemService( Context.CONNECTIVITY_SERVICE );
		
		NetworkInfo			activeNetwork = cm.getActiveNetworkInfo();
		boolean				isNetworkAvailable = 
								activeNetwork != null && activeNetwork.isConnected();
		
		if( isNetworkAvailable ) {
			
			try {
				URL 					url = new URL( "http://google.com/" );
				HttpURLConnection 		urlc = (HttpURLConnection) url.openConnection();
				// Asks the server to close the connection after this one reply.
				urlc.setRequestProperty( "Connection", "close" );
				// Caps the connect and the read at 5 seconds each. An IOException during connect or
				// read counts as unavailable.
				urlc.setConnectTimeout( 5000 );
				urlc.setReadTimeout( 5000 );
				urlc.connect();
			
				if ( urlc.getResponseCode() == HttpURLConnection.HTTP_OK ) {
					
					result = true;
					
				} else {
					
					result = false;
				}
				
				urlc.disconnect();
				
			} catch (IOException e) {
				
				result = false;
			}
			
		} else {
			
			result = false;
		}	
		
		return result;
	}
	
	
	@Override
	protected void onPostExecute( Boolean result ) {
		
		super.onPostExecute( result );
		
		listener.onChecked( result );
	}
}
