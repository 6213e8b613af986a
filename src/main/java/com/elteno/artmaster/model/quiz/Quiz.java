/*
 * One question: a picture and the author names offered for it, of which the picture's author is
 * right.
 */
package com.elteno.artmaster.model.quiz;

import com.elteno.artmaster.model.collections.Picture;

public class Quiz {
	
	public Picture		picture = null;
	
	public String[]		answers = null;

	
	public Boolean isRight( String value ) {
		
		// Exact, case-sensitive match, and value must not be null.
		return value.equals( picture.author );
	}
	
	public int getRightPosition() {
		
		for( int i = 0; i < answers.length; i++ )
			if( answers[ i ].equals( picture.author ) )
				return i;
		
		return -1;
	}
}
