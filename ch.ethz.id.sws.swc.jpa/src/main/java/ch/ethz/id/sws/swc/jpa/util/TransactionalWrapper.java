/*
 * Invocation handler for dynamic proxies that runs methods against an IDBHelper inside that
 * helper's EntityTransaction. Each call is forwarded by reflection to the wrapped helper, not to
 * the proxy. Unannotated methods run directly. Annotated ones either begin, invoke and commit, or
 * join a transaction that is already active without committing it. An exception in the annotated
 * path rolls back the active transaction and is rethrown as a PersistenceException tagged with a
 * log UUID.
 */
package ch.ethz.id.sws.swc.jpa.util;

import ch.ethz.id.sws.swc.jpa.annotation.Transactional;
import ch.ethz.id.sws.swc.jpa.services.IDBHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import jakarta.persistence.EntityTransaction;
import jakarta.persistence.PersistenceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionalWrapper implements InvocationHandler {
	
	// -------------------------------------------------------------------------
	// member definition
	// -------------------------------------------------------------------------
	
	private static final Logger LOG = LoggerFactory.getLogger(TransactionalWrapper.class);
	
	/**
	 * Both the target of every forwarded call and the source of the transaction.
	 */
	private final IDBHelper dbHelper;
	
	// -------------------------------------------------------------------------
	// constructor
	// -------------------------------------------------------------------------
	
	public TransactionalWrapper(IDBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	// -------------------------------------------------------------------------
	// methods from InvocationHandler
	// -------------------------------------------------------------------------
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		
		Transactional annotation = method.getAnnotation(Transactional.class);
		
		// Label such as "UserDao.save" that prefixes every log line of this call.
		String op = new StringBuilder()
			.append(method.getDeclaringClass().getSimpleName())
			.append(".")
			.append(method.getName())
			.toString();
		
		// not annotated --> execute directly without transaction handling
		if (annotation == null) {
			LOG.warn("annotation @Transactional in {} not present - executing directly!", op);
			// Unannotated methods run against the helper with no transaction, whether or not the
			// proxy is an IDBHelper; an exception of the method reaches the caller as thrown.
			try {
				return method.invoke(dbHelper, args);
			} catch (InvocationTargetException exc) {
				throw exc.getCause();
			}
		}
		
		// annotated methods and IDBHelper
		if (proxy instanceof IDBHelper) {
			
			EntityTransaction trx = dbHelper.getTransaction();
			
			// The default IDBHelper.getTransaction returns null. This check sits outside the try,
			// so no rollback is attempted.
			if (trx == null) {
				throw new IllegalStateException("Invalid (null) transaction!");
			}
			
			try {
				// Nested case: the caller's transaction is joined and left for the caller to
				// commit.
				if (isActive(op, trx)) {
					LOG.warn("*** PREVENTED NESTED TRANSACTIONS IN {}! PLEASE CHECK IF THIS IS REALLY NEEDED! ***", op);
					return method.invoke(dbHelper, args);
				}
				else {
					begin(op, trx);
					
					Object result = method.invoke(dbHelper, args);
					
					// Reached only when the method returns normally. A failing commit also falls
					// into the catch below.
					commit(op, trx);
					
					return result;
				}
			}
			catch (Exception exc) {
				// The same UUID goes into the log entry and the exception message, so the two can
				// be matched.
				String uuid = UUID.randomUUID().toString();
				
				LOG.error("<{}> error during trx commit - let's rollback transaction!", uuid, exc);
				// Also rolls back a joined outer transaction when the nested call fails.
				rollback(op, trx);
				
				// The cause is the caught exception itself, often an InvocationTargetException
				// wrapping the method's own exception.
				throw new PersistenceException(
					String.format("Could not execute operation: <%s> \n\nPlease check in log file <%s>", method.getName(), uuid),
					exc
				);
			}
		}
		
		// Annotated methods on a proxy that is not an IDBHelper are never invoked, and the call
		// yields null.
		return null;
		
	}
	
	// -------------------------------------------------------------------------
	// private methods
	// -------------------------------------------------------------------------
	
	private boolean isActive(String op, EntityTransaction trx) {
		boolean isActive = trx.isActive();
		LOG.debug("{}: transaction is {}", op, isActive);
		
		return isActive;
	}
	
	/**
	 * From invoke this runs only after isActive returned false, so the warning branch is not taken
	 * there.
	 */
	private void begin(String op, EntityTransaction trx) {
		
		if (!isActive(op, trx)) {
			LOG.debug("{}: attempt to begin transaction", op);
			trx.begin();
			LOG.info("{}: transaction begin succeeded", op);
		}
		else
			LOG.warn("{}: begin not possible as a transaction is already active!", op);
	}
	
	private void commit(String op, EntityTransaction trx) {
		if (isActive(op, trx)) {
			LOG.debug("{}: attempt to commit transaction", op);
			trx.commit();
			LOG.info("{}: transaction commit succeeded", op);
		}
		else
			LOG.warn("{}: commit not possible due to inactive transaction!", op);
	}
	
	private void rollback(String op, EntityTransaction trx) {
		if (isActive(op, trx)) {
			LOG.debug("{}: attempt to rollback transaction", op);
			trx.rollback();
			LOG.info("{}: transaction rollback succeeded", op);
		}
		else
			LOG.warn("{}: rollback not possible due to inactive transaction!", op);
	}
	
}
