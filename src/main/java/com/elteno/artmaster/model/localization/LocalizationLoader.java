/*
 * Gets one language's string file from the collections server, keeps a copy in the app's files
 * directory, and turns it into a Localization for the listener. The load call stores the listener
 * and then checkVersion runs. The version download ends in onVersionChecked, which picks either a
 * fresh download or the cached file. Both paths end in parseLocalizationFile or onFail. The
 * listener must be given through load before any of this runs, because every outcome calls it.
 */
package com.elteno.artmaster.model.localization;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.elteno.artmaster.model.AppModel;
import com.elteno.artmaster.utils.DigestUtils;
import com.elteno.artmaster.utils.URLLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LocalizationLoader {

	private static final String			TAG = "[LocalizationLoader]";
	
	/**
	 * Starts true and is only ever set to false, on a version mismatch. A failed version fetch
	 * therefore leaves it true, and the cached file is used if one exists.
	 */
	private Boolean						isUpdated = true;
	
	private String						language;
	
	private OnLoadListener				listener;
	
	
	interface OnLoadListener {
		
		void onComplete( Localization localization );
		void onFail();
	}
	
	
	public LocalizationLoader( String language ) {
		
		this.language = language;
		
	}
	
	
	/**
	 * For language "de" this gives "localization-de.version". The same name is also the
	 * SharedPreferences key that holds the stored MD5.
	 */
	private String getVersionFileName() {
		
		return "localization-" + language + ".version";
	}
	
	private String getLocalizationFileName() {
		
		return "localization-" + language + ".xml";
	}
	
	private String getVersionFileURL() {
		
		return AppModel.URL_COLLECTIONS_BASE +
			   getVersionFileName();
	}
	
	private String getLocalizationFileURL() {
		
		return AppModel.URL_COLLECTIONS_BASE +
			   getLocalizationFileName();
	}
	
	private File getLocalizationFile() {

		return new File( AppModel.getFilesDir(), 
						 getLocalizationFileName() );
	}
	
	public void load( OnLoadListener listener ) {
		
		this.listener = listener;
		
		checkVersion();
	}
	
	private void checkVersion() {	
		Log.d( TAG, "checkVersion" );
		
		VersionFileLoader loader = new VersionFileLoader();
		loader.execute( getVersionFileURL() );
	}
	
	private void onVersionChecked() {
		Log.d( TAG, "onVersionChecked: isUpdated=" + isUpdated );
		
		File f = getLocalizationFile();
		
		// A download is needed on a version mismatch, or when the cached file is missing, empty or
		// a directory. Otherwise the cached copy is parsed.
		if( !isUpdated || !f.exists() || f.length() == 0 || f.isDirectory() )
			loadLocalizationFile();
		else 
			parseLocalizationFile();
	}
	
	
	/**
	 * Each <string> element becomes one entry: the element's id attribute maps to its text
	 * content. An element with no id attribute is stored under the empty string. Any exception
	 * along the way ends in onFail instead of onComplete.
	 */
	private void parseLocalizationFile() {
		Log.d( TAG, "parseLocalizationFile" );
		
		try {
			Localization		output = new Localization( language );
			File				file = getLocalizationFile();
			
			FileInputStream		inputStream = new FileInputStream( file );
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the file comes from the network, so DTDs and external entities are refused
			try {
				// Some parsers reject this feature. The exception is then ignored, and turning off
				// entity expansion on the next line still applies.
				dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
			} catch( ParserConfigurationException ignored ) {
			}
			dbf.setExpandEntityReferences( false );
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        Document document;
	        try {
	        	document = db.parse( inputStream );
	        } finally {
	        	// The stream is closed even when parsing throws, so the file handle is released
	        	// before the outer catch reports failure.
	        	inputStream.close();
	        }
	        NodeList strings = document.getElementsByTagName( "string" );
	        
	        for( int i = 0; i < strings.getLength(); i++ ) {
	        	Element	element = (Element) strings.item( i );
	        	output.setString( element.getAttribute( "id" ), element.getTextContent() );
	        }
			
			// This call sits inside the try, so an exception thrown from the listener's onComplete
			// also leads to onFail.
			listener.onComplete( output );
			
		} catch (Exception e) {
			
			listener.onFail();
			
			e.printStackTrace();
		}
	}
	
	private void loadLocalizationFile() {
		Log.d( TAG, "loadLocalizationFile" );
		
		LocalizationFileLoader loader = new LocalizationFileLoader();
		loader.execute( getLocalizationFileURL() );
	}
	
	public void onLocalizationFileLoaded() {
		
		parseLocalizationFile();
	}
	
	public void onLocalizationFileFailed() {
		
		listener.onFail();
	}
	
	/**
	 * The result is the version file's bytes, decoded as UTF-8 text. The comparison with the
	 * stored value is exact, so any extra whitespace in the text counts as a mismatch.
	 */
	class VersionFileLoader extends URLLoader {
		
		@Override
		protected void onPostExecute(byte[] result) {
			if( result != null )
				try {
					String				 		version  = new String( result, "UTF-8" );
					SharedPreferences 	 		shared   = AppModel.getPreferences();
					String						versionKey = getVersionFileName();
					
					Log.d( TAG, "VersionFileLoader.onPostExecute: " +
								" server md5 = " + version );
					Log.d( TAG, "VersionFileLoader.onPostExecute: " +
							" local  md5 = " + shared.getString(versionKey, "") );
					
					
					// The stored value is compared with the version file's text, so they match
					// only when that file holds the same hex MD5 string as the one saved after a
					// finished download.
					if( !shared.getString( versionKey, "" ).equals( version ) ) {
						isUpdated = false;
					}
					
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			
			// Runs whether the result was null, matched, mismatched or failed to decode, so the
			// chain always moves on.
			onVersionChecked();
		}
	}
	
	/**
	 * Downloads the string file straight to disk while keeping an in-memory copy of the same
	 * bytes. The MD5 hex of that copy is stored as the new local version, and parsing then starts.
	 * The returned stream is always null.
	 */
	class LocalizationFileLoader extends AsyncTask< String, Void, InputStream > {

		@Override
		protected InputStream doInBackground( String... params ) {
			
			try {

				URL url = new URL( params[ 0 ] );
	            URLConnection urlConnection = url.openConnection();
	            urlConnection.connect();
	            
				ByteArrayOutputStream	memoryCopy = new ByteArrayOutputStream();
				
				// Both streams are closed by try-with-resources. Data is read through an 8192-byte
				// buffer in 1024-byte chunks, and each chunk goes to the file and to memory.
				try( InputStream 		input  = new BufferedInputStream( url.openStream(), 8192 );
					 OutputStream 		output = new FileOutputStream( getLocalizationFile() ) ) {
					byte[] data = new byte[1024];
					for (int count; (count = input.read(data)) != -1; ) {
						output.write(data, 0, count);
						
						memoryCopy.write( data, 0, count );
					}
					
					output.flush();
				}
						
				byte[]	bytes = memoryCopy.toByteArray();
				Log.v( TAG, "bytes " + bytes.length );
				
				String			version = DigestUtils.md5Hex( bytes );
				AppModel.getPreferences().edit().putString( getVersionFileName(), version ).commit();
				
				// This call is made from doInBackground, so parsing and the listener callbacks run
				// on the background thread.
				onLocalizationFileLoaded();
				
			} catch( Exception e ) {
				
				e.printStackTrace();
				
				// Only errors from the download or the digest reach this point, because
				// parseLocalizationFile catches its own exceptions.
				onLocalizationFileFailed();
			}
			
			return null;
		}

	}
}
