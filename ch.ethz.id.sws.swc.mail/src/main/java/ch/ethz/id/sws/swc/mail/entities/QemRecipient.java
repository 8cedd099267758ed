/*
 * Maps one recipient row of LIS_MGR.QEM_RECIPIENT, linked to a queued mail by the plain
 * QUEUED_EMAIL_ID value. The recipient kind is stored as the text of a RecipientType constant,
 * written through setType and read back as a raw string. The create factory builds an unsaved row
 * from a mail id, an address and a kind.
 */
package ch.ethz.id.sws.swc.mail.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The persistent class for the QEM_RECIPIENT database table.
 * 
 */
@Entity
@Table(name = "QEM_RECIPIENT", schema = "LIS_MGR")
@NamedQuery(name = "QemRecipient.findAll", query = "SELECT q FROM QemRecipient q")
public class QemRecipient implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The constant names are what the RECIPIENT_TYPE column holds, so renaming one changes the
	 * text that new rows store.
	 */
	public enum RecipientType { TO, CC, BCC }

	@Id
	@SequenceGenerator(name = "QEM_RECIPIENT_ID_GENERATOR", sequenceName = "SEQ_QEM_RECIPIENT_ID", allocationSize = 1, schema = "LIS_MGR")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "QEM_RECIPIENT_ID_GENERATOR")
	@Column(name = "QEM_RECIPIENT_ID")
	private long qemRecipientId;

	@Column(name = "QUEUED_EMAIL_ID")
	private BigDecimal queuedEmailId;

	@Column(name = "RECIPIENT_ADDRESS")
	private String recipientAddress;

	@Column(name = "RECIPIENT_PERSID")
	private BigDecimal recipientPersid;

	@Column(name = "RECIPIENT_TYPE")
	private String recipientType;

	public long getQemRecipientId() {
		return qemRecipientId;
	}

	public void setQemRecipientId(long qemRecipientId) {
		this.qemRecipientId = qemRecipientId;
	}

	public BigDecimal getQueuedEmailId() {
		return queuedEmailId;
	}

	public void setQueuedEmailId(BigDecimal queuedEmailId) {
		this.queuedEmailId = queuedEmailId;
	}

	public String getRecipientAddress() {
		return recipientAddress;
	}

	public void setRecipientAddress(String recipientAddress) {
		this.recipientAddress = recipientAddress;
	}

	public BigDecimal getRecipientPersid() {
		return recipientPersid;
	}

	public void setRecipientPersid(BigDecimal recipientPersid) {
		this.recipientPersid = recipientPersid;
	}

	public String getRecipientType() {
		return recipientType;
	}

	/**
	 * Stores the constant's name, so BCC becomes "BCC"; type must not be null, because name() is
	 * called on it.
	 */
	public void setType(RecipientType type) {
		this.recipientType = type.name();
	}
	
	/**
	 * The id stays 0 until persist draws it from the sequence, mailId is wrapped as a BigDecimal
	 * for its column, and RECIPIENT_PERSID is left null.
	 */
	public static QemRecipient create(long mailId, String recipient, RecipientType type) {
		QemRecipient result = new QemRecipient();
		result.setQueuedEmailId(BigDecimal.valueOf(mailId));
		result.setRecipientAddress(recipient);
		result.setType(type);
		return result;
	}

}
