/*
 * Decides at startup whether the pictures' texts need translating, and applies a loaded
 * Localization to the collections. Init reads the device language. English, or any language not in
 * localizationsList, keeps the built-in texts. Other languages go through LocalizationLoader, and
 * the result is written into every collection and picture. The delegate's onComplete is called on
 * every path, failure included, so startup continues with the default texts.
 */
package com.elteno.artmaster.model.localization;

import android.app.Activity;
import android.util.Log;

import com.elteno.artmaster.generic.delegates.CompleteFailDelegate;
import com.elteno.artmaster.model.collections.CollectionsModel;
import com.elteno.artmaster.model.collections.Picture;
import com.elteno.artmaster.model.collections.PictureCollection;

import java.util.ArrayList;
import java.util.List;

public class LocalizationsModel {

	private static final String		TAG = "[LocalizationsModel]";
	
	private static LocalizationsModel	instance;
	
	/**
	 * Filled from outside this file. While it is empty, every language falls back to the default
	 * texts.
	 */
	public List<String>					localizationsList;
	
	
	private LocalizationsModel() {
		
		localizationsList = new ArrayList<String>();
	}
	
	
	public static LocalizationsModel getInstance() {
		
		if( instance == null )
			instance = new LocalizationsModel();
		
		return instance;
	}
	
	
	public void init( Activity activity, final CompleteFailDelegate delegate ) {
		Log.d( TAG, "init - " + activity.getResources().getConfiguration().locale.getLanguage() );
		
		String		lang = 
						activity.getResources().getConfiguration().locale.getLanguage();		
		
		// For example, "en" returns at once, and "fr" also returns at once if the list holds only
		// "de".
		if( lang.equals( "en" ) || !localizationsList.contains( lang ) ) {
			
			Log.d( TAG, "use default localization" );
			delegate.onComplete();
			
			return;
		}
		
		LocalizationLoader loader = new LocalizationLoader( lang );
		loader.load( new LocalizationLoader.OnLoadListener() {
			
			@Override
			public void onFail() {
				
				delegate.onComplete();
			}
			
			@Override
			public void onComplete( Localization localization ) {
				
				applyLocalization( localization );
				
				delegate.onComplete();
			}
		} );
	}
	
	public void applyLocalization( Localization localization ) {
		
		if( localization == null )
			return;
		
		List<PictureCollection>		collections = CollectionsModel.getInstance().getCollections();
		
		for( PictureCollection collection: collections ) {
			
			// Keys are prefixed by kind: collection 3 reads "c3" and picture 12 reads "p12". A
			// missing key keeps the existing text.
			collection.title = localization.getString( "c" + collection.id, collection.title );
			
			for( Picture pic: collection.pictures ) {
				
				pic.title = localization.getString( "p" + pic.id, pic.title );
				// Author keys carry no prefix: the picture's authorId is used directly as the id.
				pic.author = localization.getString( pic.authorId, pic.author );
			}
		}
		
		// Called once, after every title and author name has been rewritten.
		CollectionsModel.getInstance().updateAuthors();
	}
}
