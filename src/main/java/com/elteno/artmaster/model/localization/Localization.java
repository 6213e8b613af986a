/*
 * Holds one language's strings in two maps, one from id to text and one from text back to id. Both
 * maps start empty, and only setString fills them. The type is the language code that the loader
 * passes in.
 */
package com.elteno.artmaster.model.localization;

import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

public class Localization {	
	private	Map< String, String >		idToString;
	private	Map< String, String >		stringToId;
	
	@Getter @Setter( value = AccessLevel.PRIVATE )
	private	String						type;
	
	
	public Localization( String type ) {
		setType( type );
		
		idToString = new HashMap< 	String, String >();
		stringToId = new HashMap< 	String, String >();
	}
	
	
	public String getString( String id ) {
		
		// Unknown ids give null; the overload below gives the caller's fallback instead.
		return idToString.containsKey( id ) ? idToString.get( id ) : null;
	}
	
	public String getString( String id, String fallback ) {
		
		return idToString.containsKey( id ) ? idToString.get( id ) : fallback;
	}
	
	/**
	 * A later call with the same id replaces its text. Two ids that share one text leave the
	 * reverse map pointing at whichever was set last.
	 */
	public void setString( String id, String value ) {
		
		idToString.put( id, value );
		stringToId.put( value, id );
	}
}
