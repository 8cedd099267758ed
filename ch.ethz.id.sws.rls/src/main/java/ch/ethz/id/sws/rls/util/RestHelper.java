/*
 * Sends simple HTTP requests to a base URL, with optional Basic authentication. Each request URL
 * is the base URL followed directly by the given path, so paths must start with their own
 * separator or query marker. GET results are either collected as text or handed to a visitor as a
 * reader. POSTs send a form-encoded body and return the status code, and postDelete posts the
 * fixed body :operation=delete.
 */
package ch.ethz.id.sws.rls.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;

public final class RestHelper {

	private static final String POST = "POST";
	
	private static final String GET = "GET";
	
	private static final String DELETE = ":operation=delete";
	
	private final String url;
	
	private String user;
	
	private String pass;
	
	public RestHelper(String inUrl) throws IOException{
		url = inUrl;
	}
	
	public RestHelper(String inUrl, String inUser, String inPass) throws IOException{
		url = inUrl;
		user = inUser;
		pass = inPass;
	}
	
	/**
	 * True only for status 200; any other status or an IOException gives false, and no credentials
	 * are sent.
	 */
	public boolean isOk(){
		try{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.connect();
			if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
				return true;
			}
		}catch(IOException exc){
			return false;
		}
		
		return false;
	}
	
	private HttpURLConnection initConnection(URL inUrl, String inMethod) throws IOException{
		HttpURLConnection out = ((HttpURLConnection) inUrl.openConnection());
		out.setRequestMethod(inMethod);
		out.setDoOutput(true);
		out.setDoInput(true);
		out.setUseCaches(false);
		out.setAllowUserInteraction(false);
		out.setRequestProperty("charset", "utf-8");
		return out;
	}
	
	public String get(String inGet) throws MalformedURLException, IOException{
		final HttpURLConnection connection = initConnection(new URL(url + inGet), GET);
		setAuthorization(connection);
		
		final StringBuilder stringBuilder = new StringBuilder();
		String responseLine = null;
		
		try{
			// getInputStream throws an IOException for error statuses such as 404, and the finally
			// block still disconnects.
			final InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
			final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			while((responseLine = bufferedReader.readLine()) != null){
				stringBuilder.append(responseLine);
				// Every line, the last included, ends with \n whatever line ending the server
				// used.
				stringBuilder.append("\n");
			}
			bufferedReader.close();
		}finally{
			connection.disconnect();
		}
		
		return new String(stringBuilder);
	}
	
	public void get(String inGet, IVisitor inVisitor) throws MalformedURLException, IOException, JSONException{
		final HttpURLConnection connection = initConnection(new URL(url + inGet), GET);
		setAuthorization(connection);
		
		try{
			final InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
			final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			// The visitor reads the response itself, and the connection is dropped in finally even
			// if the visitor throws.
			inVisitor.visit(bufferedReader);
			bufferedReader.close();
		}finally{
			connection.disconnect();
		}
	}
	
	public int postDelete(String inPath) throws MalformedURLException, IOException{
		return post(inPath, DELETE);
	}
	
	public int post(String inPath, String inParameters) throws MalformedURLException, IOException{
		final HttpURLConnection connection = initConnection(new URL(url + inPath), POST);
		setAuthorization(connection);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Content-Length counts the bytes of the body in the platform default charset.
		connection.setRequestProperty("Content-Length", Integer.toString( inParameters.getBytes().length ));
		
		DataOutputStream request = new DataOutputStream(connection.getOutputStream() );
		request.writeBytes(inParameters);
		request.flush();
		request.close();
		
		// Reading the response code completes the exchange; the status is returned as is, so an
		// error status does not throw.
		return connection.getResponseCode();
	}
	
	private void setAuthorization(HttpURLConnection inConnection) 
			throws UnsupportedEncodingException{
		
		// A header is added only when both user and password are non-empty; the one-argument
		// constructor leaves both null, so its requests go unauthenticated.
		if(user != null && pass != null && !user.isEmpty() && !pass.isEmpty()){
			String userPasswordPair = String.format("%s:%s", user, pass);
			// For example, user a and password b give the pair a:b, sent as Basic YTpi.
			String basicAuthentication = String.format("Basic %s", new String(new Base64().encode(userPasswordPair.getBytes())));
						
			inConnection.setRequestProperty("Authorization", basicAuthentication);
		}
	}
}
