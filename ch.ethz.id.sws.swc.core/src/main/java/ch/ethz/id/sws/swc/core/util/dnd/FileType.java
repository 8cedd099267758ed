/*
 * Lists upload file kinds for the drop target. Each constant pairs a MIME predicate, used to
 * accept or reject dropped files, with a function that turns a file extension into a content type,
 * plus a flag for inline display. Only PDF and IMAGE are marked inline; the others are served as a
 * generic binary stream.
 */
package ch.ethz.id.sws.swc.core.util.dnd;

import java.util.function.Function;
import java.util.function.Predicate;

public enum FileType {

    /**
     * The predicate accepts every MIME value, even null.
     */
    UNDEFINED(e -> "application/octet-stream", m -> true, false),
    PDF(e -> "application/pdf", m -> "application/pdf".equals(m), true), 
    /**
     * The extension goes straight into the subtype: "png" gives "image/png". startsWith throws on
     * a null MIME, whereas PDF's equals simply returns false.
     */
    IMAGE(e -> String.format("image/%s", e), m -> m.startsWith("image/"), true),
    WORD(e -> "application/octet-stream", m -> m.startsWith("application/") && 
                                             (m.endsWith("officedocument.wordprocessingml.document") || m.endsWith("/msword")),
    		false),
    EXCEL(e -> "application/octet-stream", m -> m.startsWith("application/") && 
                                              (m.endsWith(".spreadsheetml.sheet") || m.endsWith(".ms-excel")),
    		false);
    
    private final Predicate<String> check ;
    private final Function<String,String> contentType ;
    private final boolean inline ;
    
    FileType(Function<String, String> contentType, Predicate<String> check, boolean inline) {
    	this.contentType = contentType ;
        this.check = check ;
        this.inline = inline ;
    }
    
    public boolean checkType(String mime) {
        return check.test(mime);
    }
    
    public String getContentType(String fileExt) {
    	return this.contentType.apply(fileExt) ;
    }
    
    public boolean isInline() {
    	return inline ;
    }
    
}
