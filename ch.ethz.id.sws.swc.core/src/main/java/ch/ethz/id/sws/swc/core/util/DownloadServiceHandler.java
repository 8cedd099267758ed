package ch.ethz.id.sws.swc.core.util;

import ch.ethz.id.sws.swc.core.SWCActivator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Supplier;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.ServiceHandler;
import org.eclipse.rap.rwt.service.ServiceManager;

/**
 * <p> Service handler to handle download requests. The content to handle is
 * determined by the supplied implementation of {@link IDownloadContent}. A
 * service handler is registered which determines the download part of the Uri.
 * The user can provide the extension and a decoration. </p>
 *         
 * <p> The caller can then
 * call the service handler method
 * {@link DownloadServiceHandler#createDownloadUrl(String, String, FileNameDecoration)}
 * to obtain the uniform resource identifier. This identifier can be set or used
 * by the object which triggers the download. </p>
 * 
 *
 */
public class DownloadServiceHandler implements ServiceHandler {

    private static final int CHUNK_SIZE = 4096;
    /**
     * One fixed id per service manager: only one download content is registered at a time.
     */
    private static final String HANDLER_ID = "hatDownloadServiceHandler";
    private static final String DFT_EXTENSION = "csv";

    public static enum FileNameDecoration {
        PLAIN(()-> ""),
        /**
         * Yields names such as report_2024-01-31.csv.
         */
        DATE(() -> DATE_FORMAT.format(LocalDateTime.now())),
        /**
         * Yields names such as report, followed by the timestamp pattern below, then .csv.
         */
        DATE_TIME(() -> TIMESTAMP.format(LocalDateTime.now()));

        private final Supplier<String> decoration;

        private FileNameDecoration(Supplier<String> decoration) {
            this.decoration = decoration;
        }

        String format(String fileName, String extension) {
            return String.format("%s%s.%s", fileName, decoration.get(), extension);
        }
    }

    /**
     * Thread-safe formatters, shared by every request.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("_yyyy-MM-dd");
    /**
     * HH is the 0-23 hour, then minutes, seconds and milliseconds.
     */
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("_yyyy-MM-dd-HHmmssSSS");

    private final IDownloadContent content;

    private DownloadServiceHandler(IDownloadContent content) {
        this.content = content;
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        response.setContentType("application/octet-stream");
        // The requested file name is sanitized before it goes into the quoted header value.
        response.setHeader("Content-Disposition", String.format("attachment;filename=\"%s\"",
                toHeaderFileName(request.getParameter("filename"))));
        // The content is produced completely in memory before streaming, so the length header is
        // exact.
        byte[] content = this.content.process();
        response.setContentLength(content.length);
        try (ServletOutputStream out = response.getOutputStream();
                InputStream in = new ByteArrayInputStream(content)) {
            byte[] outputByte = new byte[CHUNK_SIZE];
            int read;
            while ((read = in.read(outputByte, 0, CHUNK_SIZE)) != -1) {
                out.write(outputByte, 0, read);
            }
            out.flush();
        }
    }

    private static String toHeaderFileName(String fileName) {
        // Control characters, quotes and backslashes become "_"; a missing parameter becomes
        // "null".
        return String.valueOf(fileName).replaceAll("[\\p{Cntrl}\"\\\\]", "_");
    }

    /**
     * Unregisters first because registering an id that is already in use would fail.
     */
    public static void register(IDownloadContent content) {
        ServiceManager manager = RWT.getServiceManager();
        manager.unregisterServiceHandler(HANDLER_ID);
        manager.registerServiceHandler(HANDLER_ID, new DownloadServiceHandler(content));
    }

    public static void unregister() {
        ServiceManager manager = RWT.getServiceManager();
        manager.unregisterServiceHandler(HANDLER_ID);
    }

    public static String createDownloadUrl(String prefix, FileNameDecoration type) {
        return createDownloadUrl(prefix, DFT_EXTENSION, type);
    }

    public static String createDownloadUrl(final String prefix, final String extension,
            final FileNameDecoration type) {
        final String requestURI = RWT.getRequest().getRequestURI();
        // The handler URL already carries a query string, so the file name is appended with "&".
        final String serviceURI = String.format("%s&filename=%s",
                RWT.getServiceManager().getServiceHandlerUrl(HANDLER_ID),
                type.format(prefix, extension));
        final String swcUrl = SWCActivator.getLogoutUrl();
        // With a configured base URL, the request path in the service URL is replaced by it.
        return swcUrl.isEmpty() ? serviceURI : serviceURI.replace(requestURI, swcUrl);
    }
}
