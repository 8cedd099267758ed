package ch.ethz.id.sws.swc.core.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.Builder;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

/**
 * Utility class for making URI calls to a REST API.
 * Provides some basic functionality.
 *
 */
public class JsonClient {

  private final String url;
  /**
   * Parameters keep insertion order and duplicates; each add appends another name=value pair to
   * the query.
   */
  private final List<Parameter> parameters = new ArrayList<>(7);
  /**
   * Zero or negative means no per-request timeout is set on the HTTP request.
   */
  private long timeout;

  /**
   * Creates a new JsonClient object for the given url.
   *
   * @param url the target url
   */
  public JsonClient(String url) {
    this.url = url;
  }

  /**
   * Sets a transit timeout for the request.
   *
   * @param timeout the timeout in miliseconds
   * @return this JsonClient instance
   */
  public JsonClient setTimeout(long timeout) {
    this.timeout = timeout;
    return this;
  }

  /**
   * Adds a parameter into the URI Query with name and value.
   *
   * @param name the name of the query parameter
   * @param value the value of the query parameter
   * @return this JsonClient instance
   */
  public JsonClient add(String name, String value) {
    parameters.add(new Parameter(name, value));
    return this;
  }

  /**
   * Calls the url with the supplied parameters and returns the parsed json response string
   * with the biFunction as a list of entries of T.
   *
   * @param <T> type of the list
   *
   * @param biFunction custom parser method
   * @return a list of T objects
   * @throws URISyntaxException declared by the url creation
   * @throws IOException if any I/O error occurs
   * @throws InterruptedException from {@link java.net.http.HttpClient#send(HttpRequest, HttpResponse.BodyHandler)}
   */
  public <T> List<T> getResponse(BiFunction<String, ObjectMapper, List<T>> biFunction)
      throws URISyntaxException, IOException, InterruptedException {

    // The query string is rebuilt from the current parameters on every call, so parameters added
    // later apply to later calls.
    final HttpResponse<String> response = createResponse(createUrl(url, parameters), timeout);

    // Any status other than 200, including other 2xx codes, yields an empty list instead of an
    // exception.
    if (response.statusCode() == HttpURLConnection.HTTP_OK) {
      return biFunction.apply(response.body(), new ObjectMapper());
    }

    return Collections.emptyList();
  }

  /**
   * Calls the url with the supplied parameters and returns the parsed json response string
   * with the given type as list of type T.
   *
   * @param <T> type of the list
   * @param type type info
   * @return a list of T objects
   * @throws IOException if any I/O error occurs
   * @throws InterruptedException from {@link java.net.http.HttpClient#send(HttpRequest, HttpResponse.BodyHandler)}
   * @throws URISyntaxException declared by the url creation
   */
  public <T> List<T> getSimple (Class<T> type)
      throws IOException, InterruptedException, URISyntaxException {
    final HttpResponse<String> response = createResponse(createUrl(url, parameters), timeout);

    if (response.statusCode() == HttpURLConnection.HTTP_OK) {

      final ObjectMapper objectMapper = new ObjectMapper();

      // The body must be a JSON array; the returned list is fixed-size, so add or remove on it
      // throws.
      return Arrays.asList(objectMapper.readerForArrayOf(type).readValue(response.body()));

    }

    return Collections.emptyList();
  }

  private URI createUrl(String url, List<Parameter> parameters) throws URISyntaxException {
    if (parameters.isEmpty()) {
      return URI.create(url);
    }

    final String params = parameters.stream()
        .map(p -> p.toString())
        .collect(Collectors.joining("&"));

    // An existing "?" in the base url means it already has a query, so the pairs are appended with
    // "&", e.g. "a?x=1" plus y=2 gives "a?x=1&y=2".
    final String uri = new StringBuilder(url).append(url.contains("?")
        ? new StringBuilder("&").append(params).toString()
        : new StringBuilder("?").append(params).toString()
    ).toString();

    return URI.create(uri);
  }

  protected HttpResponse<String> createResponse(URI url, long timeout) throws IOException, InterruptedException {
    final Builder builder = HttpRequest.newBuilder().uri(url);

    // The timeout parameter only gates this branch; the duration itself is read from the field.
    if (timeout > 0) {
      builder.timeout(Duration.ofMillis(this.timeout));
    }

    final HttpRequest request = builder
            .GET()
            .build();

    // A new HttpClient is created per request, so no connection state is shared between calls.
    return HttpClient.newHttpClient().send(request,
        BodyHandlers.ofString());
  }

  protected String getUrl() throws URISyntaxException {
    return createUrl(url, parameters).toString();
  }

  private static class Parameter {

    private final String name;
    private final String value;

    protected Parameter(String name, String value) {
      this.name = name;
      this.value = value;
    }

    @Override
    public String toString() {
      // Names and values are percent-encoded, so spaces, '&' and non-ASCII characters keep their
      // meaning.
      return new StringBuilder(URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20")).append("=")
          .append(URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20")).toString();
    }

  }
}
