package ch.ethz.id.sws.swc.mail.service;

/**
 * Exception thrown if something went wrong with a mail.
 */
public class SWCMailException extends Exception {
    
    private static final long serialVersionUID = -6696451725274647552L;

    /**
     * This carries only a message, and no cause is attached.
     */
    public SWCMailException(String message) {
        super(message);
    }

}
