/*
 * Serves the "health" endpoint. Each request gets a JSON object with an OK status, the processor
 * count and the JVM's memory figures in megabytes, all read from Runtime at request time.
 */
package ch.ethz.id.sws.swc.core.util;

import ch.ethz.id.sws.swc.services.IEndPoint;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.rap.json.JsonObject;
import org.eclipse.rap.rwt.service.ServiceHandler;

public class HealthEndPointHandler implements ServiceHandler, IEndPoint{

    @Override
    public String getId() {
        return "health";
    }

    @Override
    public ServiceHandler getEndpointHandler() {
        return this;
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        JsonObject json = new JsonObject();
        Runtime runtime = Runtime.getRuntime();
        json.add("STATUS ", "OK");
        json.add("Available processors (cores)", runtime.availableProcessors());
        long maxmem = runtime.maxMemory();
        // Long.MAX_VALUE means the JVM has no memory ceiling, so text is reported instead of a
        // number. Otherwise integer division truncates bytes to megabytes, e.g. 536870912 becomes
        // 512.
        json.add("Maximum memory (MB)", maxmem == Long.MAX_VALUE ? "no limit" : "" + maxmem / (1024 * 1024));
        json.add("Total memory (MB)", runtime.totalMemory() / (1024 * 1024));
        json.add("Free memory (MB)", runtime.freeMemory() / (1024 * 1024));
        // Reads total and free memory again, so used plus free can differ slightly from the total
        // reported above.
        json.add("Used memory (MB)", (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024));
        String out = json.toString();
        response.setContentType("application/json");
        response.setContentLength(out.length());
        response.getWriter().print(out);
    }
}
