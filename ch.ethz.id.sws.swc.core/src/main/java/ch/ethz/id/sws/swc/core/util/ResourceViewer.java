package ch.ethz.id.sws.swc.core.util;

import ch.ethz.id.sws.swc.core.util.dnd.FileType;
import ch.ethz.id.sws.swc.core.util.dnd.IEntityWrapper;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.eclipse.rap.rwt.service.ServiceHandler;

/**
 * 
 * Open in the browser what ever (optional) type of file we wish to open.
 * 
 *
 */
public class ResourceViewer implements ServiceHandler {

    public static final String HANDLER_NAME = "view";
    public static final String PARAMETER_NAME = "fn";

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) 
            throws IOException, ServletException {
        String fileName = request.getParameter(PARAMETER_NAME);
        final HttpSession session = RWT.getUISession().getHttpSession();
        //retrieve the file
        Object entity = retrieve(session, fileName);
        Object type = retrieve(session, createFileTypeName(fileName));
        if(entity instanceof IEntityWrapper && type instanceof FileType) {
            display(response, fileName, (IEntityWrapper) entity, (FileType) type);
        }
    }

    /**
     * @return the (entity) object previously stored in session, or <code>null</code> if nothing found.
     */
    private Object retrieve(final HttpSession session, String attName) {
        Object att = session.getAttribute(attName);
        session.removeAttribute(attName);
        return att;
    }

    private void display(HttpServletResponse response, String fileName, IEntityWrapper entity, FileType type)
            throws IOException {
        response.setContentType(type.getContentType(getFileExt(fileName)));
        response.setHeader("Content-disposition", 
                String.format("%s; filename=\"%s\"", (type.isInline() ? "inline" : "attachment"), fileName));
        response.setContentLength(entity.getSize());
        try (ServletOutputStream out = response.getOutputStream()) {
            byte[] data = entity.getData();
            if(data != null) {
                out.write(data);
                out.flush();
            }            
        }        
    }

    private String getFileExt(String fileName) {
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    /**
     * Open an internet tab inside the browser, with a link that points to the {@link ResourceViewer}
     * class which will handle the display of the file.
     * @param fileName
     *        The name of the file, a <i>name</i> with extension.
     * @param entity
     *        The file to be shown, an {@link IEntityWrapper} containing the file raw data.
     * @param type
     *        Type of the file. It tells how the file should be displayed (inline or as attachment) and its
     *        content type.
     */
    public static void launch(String fileName, IEntityWrapper entity, FileType type) {
        //put the file (data + content type) into the session in order to be read from the ResourceViewer
        RWT.getUISession().getHttpSession().setAttribute(fileName, entity);
        RWT.getUISession().getHttpSession().setAttribute(createFileTypeName(fileName), type);
        //get the service to open an url
        UrlLauncher launcher = RWT.getClient().getService( UrlLauncher.class );
        //open the url that contains the url AND its parameters (this class)
        launcher.openURL(getUrl(fileName));
    }

    private static String createFileTypeName(String fileName) {
        return String.format("%s_type", fileName);
    }
    
    /**
     * 
     * @return the URL for this file (this class).
     */
    private static String getUrl(String fileName) {
        return String.format("%s&%s=%s", 
                RWT.getServiceManager().getServiceHandlerUrl(HANDLER_NAME),
                PARAMETER_NAME,
                URLEncoder.encode(fileName, StandardCharsets.UTF_8));
    }
}
