/*
 * Maps one queued mail of LIS_MGR.QUEUED_EMAIL: sender, subject, body text with its content type,
 * and send counters. Recipient, header and attachment rows point at it only by QUEUED_EMAIL_ID. It
 * also serves as MailBuilder.Mail and exposes its generated id through that interface. The create
 * factory gives a fresh row zeroed counters, and the sequence assigns the id when the entity is
 * persisted.
 */
package ch.ethz.id.sws.swc.mail.entities;

import ch.ethz.id.sws.swc.mail.service.MailBuilder;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * The persistent class for the QUEUED_EMAIL database table.
 * 
 */
@Entity
@Table(name = "QUEUED_EMAIL", schema = "LIS_MGR")
@NamedQuery(name = "QueuedEmail.findAll", query = "SELECT q FROM QueuedEmail q")
public class QueuedEmail implements Serializable, MailBuilder.Mail {

	private static final long serialVersionUID = 1L;

	@Id
	@SequenceGenerator(name = "QUEUED_EMAIL_QUEUEDEMAILID_GENERATOR", sequenceName = "SEQ_QUEUED_EMAIL_ID", allocationSize = 1, schema = "LIS_MGR")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "QUEUED_EMAIL_QUEUEDEMAILID_GENERATOR")
	@Column(name = "QUEUED_EMAIL_ID")
	private long queuedEmailId;

	@Column(name = "BODY_CONTENT_TYPE")
	private String bodyContentType;

	/**
	 * Because the field is a String marked as a LOB, the provider maps the body to a character
	 * large object rather than to an ordinary string column.
	 */
	@Lob
	@Column(name = "BODY_TEXT")
	private String bodyText;

	/**
	 * TemporalType.DATE keeps only the calendar date, so any time of day set here is dropped when
	 * the row is stored.
	 */
	@Temporal(TemporalType.DATE)
	private Date mutdat;

	private String mutide;

	private String pbappl;

	@Column(name = "SEND_COUNT")
	private BigDecimal sendCount;

	@Column(name = "SEND_STATUS")
	private BigDecimal sendStatus;

	@Column(name = "SENDER_ADDRESS")
	private String senderAddress;

	@Column(name = "SENDER_PERSID")
	private BigDecimal senderPersid;

	private String subject;

	/**
	 * Satisfies MailBuilder.Mail; this returns 0 until the entity has been persisted and has drawn
	 * a sequence value.
	 */
	@Override
	public long getQueuedEmailId() {
		return queuedEmailId;
	}

	public void setQueuedEmailId(long queuedEmailId) {
		this.queuedEmailId = queuedEmailId;
	}

	public String getBodyContentType() {
		return bodyContentType;
	}

	public void setBodyContentType(String bodyContentType) {
		this.bodyContentType = bodyContentType;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	public Date getMutdat() {
		return mutdat;
	}

	public void setMutdat(Date mutdat) {
		this.mutdat = mutdat;
	}

	public String getMutide() {
		return mutide;
	}

	public void setMutide(String mutide) {
		this.mutide = mutide;
	}

	public String getPbappl() {
		return pbappl;
	}

	public void setPbappl(String pbappl) {
		this.pbappl = pbappl;
	}

	public BigDecimal getSendCount() {
		return sendCount;
	}

	public void setSendCount(BigDecimal sendCount) {
		this.sendCount = sendCount;
	}

	public BigDecimal getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(BigDecimal sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public BigDecimal getSenderPersid() {
		return senderPersid;
	}

	public void setSenderPersid(BigDecimal senderPersid) {
		this.senderPersid = senderPersid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Both counters start at BigDecimal.ZERO rather than null. Every other field, including the
	 * id, stays unset until the caller fills it in and persists the entity.
	 */
	public static QueuedEmail create() {
		QueuedEmail result = new QueuedEmail();
		result.setSendCount(BigDecimal.ZERO);
		result.setSendStatus(BigDecimal.ZERO);
		return result;
		
	}

}
