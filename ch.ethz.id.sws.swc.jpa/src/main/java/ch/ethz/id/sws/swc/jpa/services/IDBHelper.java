package ch.ethz.id.sws.swc.jpa.services;

import jakarta.persistence.EntityTransaction;

public interface IDBHelper {
	
	/**
	 * Returns the transaction.
	 * 
	 * @return EntityTransaction
	 */
	default EntityTransaction getTransaction() {
		// Returning null makes the wrapper throw IllegalStateException for every annotated method.
		return null;
	}
	
}
