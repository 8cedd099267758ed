/*
 * Fetches a Nexus artifact description as JSON and tells whether its upload time falls after the
 * configured range start.
 */
package ch.ethz.id.sws.rls.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.sql.Date;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class TimeRangeChecker {

  final JSONObject json;

  public TimeRangeChecker(HttpURLConnection connection) throws IOException {
    connection.setRequestProperty("Accept", "application/json");
    final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
    json = (JSONObject) JSONValue.parse(reader);
  }

  public boolean isInTimeRange() {
    JSONObject data = (JSONObject) json.getOrDefault("data", new JSONObject());
    Object uploaded = data.get("uploaded");
    if (uploaded instanceof Long) {
      Date uploadDate = new Date((Long) uploaded);
      // Upload milliseconds become a local date, and only a date strictly after the start counts:
      // with 7 days back on the 10th, an upload on the 3rd fails and one on the 4th passes.
      return PreferencesUtil.getRangeStart().isBefore(uploadDate.toLocalDate());
    }
    return false;
  }

}
