package ch.ethz.id.sws.rls.util;

import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>IVisitor interface.</p>
 *
 */
public interface IVisitor {

	/**
	 * <p>visit.</p>
	 *
	 * @param json
	 *            a {@link java.io.Reader} object.
	 * @throws org.json.JSONException
	 *             if any.
	 */
	void visit(final Reader json) throws JSONException;
	
	/**
	 * <p>Getter for the field <code>json</code>.</p>
	 *
	 * @return a {@link org.json.JSONObject} object.
	 */
	JSONObject getJson();
}
