/*
 * Record stored in the Kinvey "collections" collection holding one picture collection's progress;
 * each @Key field maps to a JSON name, with acl stored under "_acl".
 */
package com.elteno.artmaster.model.collections;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;
import com.kinvey.java.model.KinveyMetaData;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionEntity extends GenericJson {
	public static final String COLLECTION = "collections";
	@Key
	public int id;
	@Key
	public Collection<Integer> pictures = new ArrayList<Integer>();
	@Key
	public int totalShows;
	@Key
	public int totalCorrectAnswers;
	@Key(value = "_acl")
	public KinveyMetaData.AccessControlList acl = new KinveyMetaData.AccessControlList();
}
