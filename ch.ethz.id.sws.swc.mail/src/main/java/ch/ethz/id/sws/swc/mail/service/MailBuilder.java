/*
 * Gathers the parts of one outgoing mail through chained setters and turns the scalar parts into a
 * queued mail entity when build is called. Recipients (TO, CC, BCC) and headers are only collected
 * here; build does not copy them into the entity, so a caller such as MailPollerImpl persists the
 * built mail first, reads its id and then stores recipients and headers against that id.
 */
package ch.ethz.id.sws.swc.mail.service;

import ch.ethz.id.sws.swc.mail.entities.QueuedEmail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class MailBuilder {
    
    private static final String CHARSET = "UTF-8";
    
    /**
     * Each constant keeps only the subtype, and getType adds the text prefix and charset, so PLAIN
     * yields "text/plain; charset=UTF-8" and HTML yields "text/html; charset=UTF-8".
     */
    public static enum ContentType {
        PLAIN("plain"),
        HTML("html")
        ;
        
        private final String type;
        
        private ContentType(String type) {
            this.type = type;
        }
        
        public String getType() {
            return String.format("text/%s; charset=%s", this.type, CHARSET);
        }
    }
    
    /**
     * Only the id is exposed; MailPollerImpl reads it after persist and flush and uses it to link
     * the recipient and header rows to this mail.
     */
    public static interface Mail {
        public long getQueuedEmailId();
    }
    
    public static class Header {
        private final String name;
        private final String value;
        /**
         * The constructor is protected, so code outside this package and its subclasses creates
         * headers only through addHeader.
         */
        protected Header(String name, String value) {
            this.name = name;
            this.value = value;
        }
        public String getName() {
            return this.name;
        }
        public String getValue() {
            return this.value;
        }
    }
    
    private final String from;
    private final String subject;
    private final String body;
    private ContentType type;
    private String caller;
    private BigDecimal senderPersid;
    
    private final Collection<String> recipients;
    private final Collection<String> recipientsCC;
    private final Collection<String> recipientsBCC;
    private final Collection<Header> headers;
    
    /**
     * Content type starts as PLAIN, the calling application as "unknown" and the sender persid as
     * zero, so build works even if no setter is called.
     */
    public MailBuilder(String from, String subject, String body) {
        this.from = from;
        this.subject = subject;
        this.body = body;
        this.type = ContentType.PLAIN;
        this.caller = "unknown";
        this.senderPersid = BigDecimal.ZERO;
        
        // The lists keep insertion order and accept duplicates and nulls, and each added address
        // becomes one recipient row when persisted.
        this.recipients = new ArrayList<String>(3);
        this.recipientsCC = new ArrayList<String>(3);
        this.recipientsBCC = new ArrayList<String>(3);
        this.headers = new ArrayList<Header>(3);
    }
    
    public MailBuilder setContentType(ContentType type) {
        this.type = type;
        return this;
    }
    
    public MailBuilder addRecipient(String to) {
        this.recipients.add(to);
        return this;
    }
    
    public MailBuilder addRecipientCC(String to) {
        this.recipientsCC.add(to);
        return this;
    }
    
    public MailBuilder addRecipientBCC(String to) {
        this.recipientsBCC.add(to);
        return this;
    }
    
    public MailBuilder addHeader(String name, String value) {
        this.headers.add(new Header(name, value));
        return this;
    }
    
    public MailBuilder setCallingApplication(String caller) {
        this.caller = caller;
        return this;
    }
    
    public MailBuilder setSenderPersId(BigDecimal senderPersid) {
        this.senderPersid = senderPersid;
        return this;
    }
    
    /**
     * These views are read-only but live, so recipients added later still show up in them.
     */
    public Collection<String> getRecipients() {
        return Collections.unmodifiableCollection(this.recipients);
    }
    
    public Collection<String> getRecipientsCC() {
        return Collections.unmodifiableCollection(this.recipientsCC);
    }
    
    public Collection<String> getRecipientsBCC() {
        return Collections.unmodifiableCollection(this.recipientsBCC);
    }
    
    /**
     * Unlike the recipient getters, this returns the backing list itself, so changes made through
     * it change this builder.
     */
    public Collection<Header> getHeaders() {
        return this.headers;
    }
    
    /**
     * Each call creates a new entity; a caller set to "billing" gives "SWC [billing]", the default
     * gives "SWC [unknown]".
     */
    public Mail build() {
        QueuedEmail mail = QueuedEmail.create();
        mail.setSenderAddress(this.from);
        mail.setSubject(this.subject);
        mail.setBodyText(this.body);
        mail.setBodyContentType(this.type.getType());
        mail.setPbappl(String.format("SWC [%s]", this.caller));
        mail.setSenderPersid(this.senderPersid);
        
        return mail;
    }

}
