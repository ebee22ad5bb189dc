/*
 * Wraps a UUID that identifies a session, made at random or from a given UUID or its string form.
 * Equality and hashing follow that UUID, so sessions work as map keys.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.util.UUID;

public class Session {
	
	private UUID id ;

	/**
	 * Default constructor. It creates internally new UUID.
	 */
	public Session() {
		this.id = UUID.randomUUID() ;
	}

	/**
	 * Constructor
	 * @param uuid UUID object to be encapsulated by Session instance
	 */
	public Session(UUID uuid) {
		this.id = uuid;
	}

	/**
	 * Constructor
	 * @param uuid String representation of UUID object to be encapsulated by Session instance
	 */
	public Session(String uuid) {
		// UUID.fromString throws IllegalArgumentException for a malformed string, so construction
		// fails instead of storing a bad id.
		this.id = UUID.fromString( uuid );
	}
	
	/**
	 * Retrieves UUID of this session.
	 * @return The UUID corresponding to the session.
	 */
	public UUID getId() {
		return id;
	}

	/**
	 * Sets UUID of this session.
	 * @param sessionId UUID value.
	 */
	public void setId(UUID sessionId) {
		this.id = sessionId;
	}

	/**
	 * Sets UUID of this session.
	 * @param sessionId String representation of UUID
	 */
	public void setId(String sessionId) {
		this.id = UUID.fromString( sessionId );
	}

	/**
	 * Returns true if Session object is valid: id should be defined and neither half of it may be zero.
	 * @return Validity status.
	 */
	public boolean isValid( ) {
		if ( null == id ) return false ;
		// A random version-4 UUID always passes, since its version bits make the high half
		// non-zero and its variant bits make the low half non-zero; the nil UUID fails.
		return 0L != id.getLeastSignificantBits() && 0L != id.getMostSignificantBits() ;
	}

	@Override
	/**
	 * Standard toString() method to visualise setup of the Session instance in human readable form.
	 * @return Session object representation as String.
	 */
	public String toString( ) {
		return id.toString() ;
	}

	@Override
	/**
	 * hashCode() method implementation.retrieves hashCode of the UUID object. 
	 */
	public int hashCode ( ) {
		return id.hashCode( ) ;
	}

	@Override
	/**
	 * equals() method implementation. Sessions are compared for equality, for other types of objects, reply is always false. 
	 */
	public boolean equals( Object obj ) {
		if ( !(obj instanceof Session) ) return false ;
		if ( obj == this ) return true ;
		Session sess = (Session)obj ;
		// compareTo yields 0 only when both halves match.
		return ( sess.getId().compareTo( this.id ) == 0 )  ;
	}

} // End Session
