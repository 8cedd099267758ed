package ch.ethz.id.sws.swc.mail.internal.service;

import ch.ethz.id.sws.swc.mail.service.MailPoller;

/**
 * A no-operation DBHelper for DataHandlers that are not initialized.
 */
public class NoOpDBHelper implements MailPoller {
}
