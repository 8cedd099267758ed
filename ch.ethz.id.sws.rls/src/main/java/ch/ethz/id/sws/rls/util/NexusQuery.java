/*
 * Collects the latest release of each configured project from Nexus and keeps those uploaded
 * within the configured number of days. For each project a search request yields a candidate
 * deliverable. A describe request on that deliverable's POM then decides whether it is recent
 * enough. The ones kept build up in one list that getDeliverables sorts and returns, so query must
 * run before the list is read.
 */
package ch.ethz.id.sws.rls.util;

import ch.ethz.id.sws.rls.Constants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.xml.sax.SAXException;

public class NexusQuery {
  
  private final static String GET = "GET";
  private final static int TICKS = 10;

  private final List<DeliverableHelper> deliverables = new ArrayList<>(13);
  
  public void query(IProgressMonitor monitor) throws MalformedURLException, IOException {
    String nexus = PreferencesUtil.getNexusServer();
    String[] projects = PreferencesUtil.getAemProjects();
    // Ten ticks per project, and each split gives one project its share and also checks the
    // monitor for cancellation.
    SubMonitor subMonitor = SubMonitor.convert(monitor, TICKS * projects.length);
    for (String project : projects) {
      Optional<DeliverableHelper> data = doQuery(nexus, project, subMonitor.split(TICKS));
      data.ifPresent((deliverable) -> addChecked(nexus, deliverable));
    }
  }
  
  public List<DeliverableHelper> getDeliverables() {
    // Sorts the shared list in place by artifact ID and returns the list itself, not a copy.
    deliverables.sort((e1, e2) -> e1.getProjectName().compareTo(e2.getProjectName()));
    return deliverables;
  }
  
  private Optional<DeliverableHelper> doQuery(String nexus, String project, SubMonitor subMonitor) 
      throws MalformedURLException, IOException {
    // An IOException from opening or reading this request is not caught, so it ends the whole
    // query and the remaining projects are not searched.
    HttpURLConnection connection = initConnection(new URL(String.format(Constants.NEXUS_SEARCH_TMPL, nexus, project)));
    try {
      NexusResponseParser parser = new NexusResponseParser(connection.getInputStream());
      return parser.getData();
    }
    catch (ParserConfigurationException | SAXException exc) {
      // A response that cannot be parsed only skips this project, which then yields an empty
      // result.
      LogHelper.error("Error encountered while doing a search query on Nexus!", exc);
    }
    finally {
      connection.disconnect();
    }
    return Optional.empty();
  }
  
  private HttpURLConnection initConnection(URL url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod(GET);
    connection.setDoOutput(true);
    connection.setDoInput(true);
    connection.setUseCaches(false);
    connection.setAllowUserInteraction(false);
    connection.setRequestProperty("charset", "utf-8");
    return connection;
  }
  
  private void addChecked(String  nexus, DeliverableHelper deliverable) {
    try {
      TimeRangeChecker checker = new TimeRangeChecker(initConnection(new URL(deliverable.getInfoPath(nexus))));
      if (checker.isInTimeRange()) {
        deliverables.add(deliverable);      
      }
    } catch (IOException exc) {
      // A failed info request is logged and drops only this deliverable, and the loop goes on.
      LogHelper.error("Error encountered while doing an info query on Nexus!", exc);
    }
  }

}
