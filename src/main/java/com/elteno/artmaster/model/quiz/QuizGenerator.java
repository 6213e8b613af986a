package com.elteno.artmaster.model.quiz;

import com.elteno.artmaster.model.collections.CollectionsModel;
import com.elteno.artmaster.model.collections.Picture;
import com.elteno.artmaster.model.collections.PictureCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Builds quiz questions from one collection. Pictures are drawn mostly from those not yet answered
 * correctly, and recently shown pictures are skipped. Each question offers four distinct author
 * names in random order. setAnswer moves correctly answered pictures from the undone pool to the
 * done pool, which changes later draws. After dispose the pools are null, so getQuiz must not be
 * called again.
 */
public class QuizGenerator {
	
	private final int 				REPEAT_INTERVAL = 5;
	private final double 			UNDONE_RATIO = 0.6;

	private PictureCollection		_collection = null;
	private List<Picture>			_undonePool = null;
	private List<Picture>			_donePool = null;
	private List<Picture>			_lastShown = null;
	private List<String>			_authorsPool = null;
	
	private Random					random = null;
	
	
	public QuizGenerator( PictureCollection collection ) {
		
		_collection    = collection;
		_undonePool    = _collection.getUndone();
		_donePool      = _collection.getDone();
		_lastShown     = new ArrayList<Picture>();
		_authorsPool   = CollectionsModel.getInstance().getAuthors();
		
		random		   = new Random();
	}
	
	
	public Quiz getQuiz() {
		
		Quiz				output = new Quiz();
		
		output.picture  = getRandomPicture();
		output.answers  = getRandomAnswers( output.picture );
		
		_lastShown.add( output.picture );
		
		// The recent list is capped at five and also at the collection size minus two. With five
		// pictures, a size above three drops the oldest, so at most three are held. With four
		// pictures, at most two are held.
		if( 	_lastShown.size() > REPEAT_INTERVAL ||
				_lastShown.size() > _collection.pictures.size() - 2 )
			_lastShown.remove( 0 );
		
		return output;
	}
	
	private Picture getRandomPicture() {
		
		Picture			output;
		
		// select random pictures while the chosen one is not valid
		do {

			output = _getRandomPicture();
		
		} while ( !isValid( output ) );
		
		return output;
	}
	
	private boolean isValid( Picture input ) {
		
		return !_lastShown.contains( input );
	}
	
	private Picture _getRandomPicture() {
		
		boolean			isUndone = false;
		
		// When undone pictures exist, about 60% of draws come from them.
		if(	_undonePool.size() > 0 && random.nextDouble() < UNDONE_RATIO )
			isUndone = true;
		
		// If the done pool is empty the draw falls back to the undone pool. If both are empty,
		// nextInt(0) throws an IllegalArgumentException.
		if( !isUndone && _donePool.size() == 0 )
			isUndone = true;
		
		return getRandom( isUndone ? _undonePool : _donePool );
	}
	
	private String[] getRandomAnswers( Picture picture ) {
		
		// fill answers with random unique authors
		// as it is HashSet it's impossible to add reduplicated items
		Set<String>		answers = new HashSet<String>() ;
		answers.add( 	picture.author );
		// The authors pool must hold at least three names other than the picture's author, or this
		// loop never ends.
		while( answers.size() < 4 )
			answers.add( getRandom( _authorsPool ) );

		// shuffle list
		List<String>	output  = new ArrayList<String>( answers );
		Collections.shuffle( output );
		
		// Always four answers, one of them the picture's author.
		return output.toArray( new String[ answers.size() ] );
	}
	
	private <T> T getRandom( List<T> input ) {
		
		return input.get( random.nextInt( input.size() ) );
	}
	
	public void setAnswer( Picture picture, boolean isRight ) {
		
		// A wrong answer leaves both pools unchanged. A right answer lands the picture in the done
		// pool exactly once.
		if( isRight ) {

			// if picture is found in undone pool, move it to done pool
			if( _undonePool.contains( picture ) )
				_undonePool.remove( picture );

			if( !_donePool.contains( picture ) )
				_donePool.add( picture );
		}
	}
	
	/**
	 * The recent list and the random generator are kept.
	 */
	public void dispose() {
		
		_collection  = null;
		_undonePool  = null;
		_donePool    = null;
		_authorsPool = null;
	}
}
