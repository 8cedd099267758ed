package ch.ethz.id.sws.swc.mail.internal.service;

import ch.ethz.id.sws.swc.mail.entities.QemHeader;
import ch.ethz.id.sws.swc.mail.entities.QemRecipient;
import ch.ethz.id.sws.swc.mail.service.JDBCDataHandler;
import ch.ethz.id.sws.swc.mail.service.MailBuilder;
import ch.ethz.id.sws.swc.mail.service.MailPoller;
import ch.ethz.id.sws.swc.mail.service.SWCMailException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link MailPoller} interface to store Mails into the
 * underlying database.
 */
public class MailPollerImpl implements MailPoller {

    private static final Logger LOG = LoggerFactory.getLogger(MailPollerImpl.class);

    private final EntityManager entityManager;

    /**
     * C'tor
     *
     * @param dataHandler The data handler for the JPA database
     */
    public MailPollerImpl(JDBCDataHandler dataHandler) {
        // Each poller gets its own EntityManager, created once here and reused for every sendMail
        // call. This class never closes it.
        this.entityManager = dataHandler.createEntityManager();
    }

    @Override
    public void sendMail(
            String sender,
            String recipient,
            String subject,
            String body) throws SWCMailException {
        this.sendMail(new MailBuilder(sender, subject, body)
                .setContentType(MailBuilder.ContentType.PLAIN)
                .addRecipient(recipient));
    }

    @Override
    public void sendMail(MailBuilder builder) throws SWCMailException {
        try {
            // create the new mail ...
            MailBuilder.Mail mail = builder.build();
            // Flushing writes the mail row before the recipients and headers that carry its id are
            // persisted.
            this.entityManager.persist(mail);
            this.entityManager.flush();

            // ... and add all recipients ...
            long mailId = mail.getQueuedEmailId();
            // An empty list inserts nothing for that type, so a mail may be stored with no TO, CC
            // or BCC rows.
            this.insertRecipients(mailId, builder.getRecipients(), QemRecipient.RecipientType.TO);
            this.insertRecipients(mailId, builder.getRecipientsCC(), QemRecipient.RecipientType.CC);
            this.insertRecipients(mailId, builder.getRecipientsBCC(), QemRecipient.RecipientType.BCC);

            // ... and all headers
            for(MailBuilder.Header header : builder.getHeaders()) {
                this.entityManager.persist(QemHeader.create(mailId, header));
            }
            // The second flush sends recipients and headers to the database inside this try, so
            // their failures are also turned into SWCMailException.
            this.entityManager.flush();
        } catch(Exception exc) {
            LOG.error("Mail creation/insertion failed!", exc);
            // Only the cause's message is carried over. The full stack trace appears only in the
            // log entry above.
            throw new SWCMailException(String.format("Mail creation failed: %s", exc.getMessage()));
        }
    }

    /**
     * Inserts the recipients into the Database.
     *
     * @param mailId The ID of the mail
     * @param recipients The recipients
     * @param type The kind of recipient
     */
    private void insertRecipients(
            long mailId,
            Collection<String> recipients,
            QemRecipient.RecipientType type) {
        for (String recipientAddr : recipients) {
            QemRecipient recipient = QemRecipient.create(mailId, recipientAddr, type);
            this.entityManager.persist(recipient);
        }
    }

    /**
     * Returns the EntityTransaction object of this poller
     *
     * @return The EntityTransaction
     */
    public EntityTransaction getTransaction() {
        // No transaction is begun in this class. The returned object belongs to the poller's
        // single EntityManager.
        return this.entityManager.getTransaction();
    }

}
