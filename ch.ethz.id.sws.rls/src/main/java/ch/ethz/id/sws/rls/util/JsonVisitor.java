/*
 * Parses one JSON object from a Reader and keeps it for getJson, which returns null until visit
 * succeeds; each visit replaces the previous object.
 */
package ch.ethz.id.sws.rls.util;

import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <p>JsonVisitor class.</p>
 *
 */
public class JsonVisitor implements IVisitor {

	private JSONObject json;

	/** {@inheritDoc} */
	@Override
	public void visit(final Reader inJson) throws JSONException {
		// Input that is not a JSON object throws JSONException here and leaves the earlier value
		// in place.
		this.json = new JSONObject(new JSONTokener(inJson));
	}

	/** {@inheritDoc} */
	@Override
	public JSONObject getJson() {
		return json;
	}

}
