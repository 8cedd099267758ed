package ch.ethz.id.sws.swc.mail.service;

import ch.ethz.id.sws.swc.jpa.annotation.Transactional;
import ch.ethz.id.sws.swc.jpa.services.IDBHelper;

/**
 * The interface for a mail poller
 */
public interface MailPoller extends IDBHelper {

    /**
     * Stores a new mail into the underlying database for later pickup.
     *
     * @param sender The sender of the mail 
     * @param recipient The recipient where to send the mail to
     * @param subject The subject of the mail
     * @param body The (plain text) body of the mail
     * @throws SWCMailException Thrown, if something went wrong
     */
    @Transactional
    public default void sendMail(String sender, String recipient, String subject, String body) throws SWCMailException {
        // does nothing by default
    }
    
    /**
     * Stores a new mail into the underlying database for later pickup.
     * 
     * @param mail The mail to send
     * @throws SWCMailException Thrown, if something went wrong
     */
    @Transactional
    public default void sendMail(MailBuilder mail) throws SWCMailException {
        // does nothing by default
    }

}
