/*
 * Maps one name/value header row of LIS_MGR.QEM_HEADER, which belongs to a queued mail through the
 * plain QUEUED_EMAIL_ID value; the create factory turns a MailBuilder.Header into an unsaved row.
 */
package ch.ethz.id.sws.swc.mail.entities;

import ch.ethz.id.sws.swc.mail.service.MailBuilder;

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
 * The persistent class for the QEM_HEADER database table.
 * 
 */
@Entity
@Table(name = "QEM_HEADER", schema = "LIS_MGR")
@NamedQuery(name = "QemHeader.findAll", query = "SELECT q FROM QemHeader q")
public class QemHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@SequenceGenerator(name = "QEM_HEADER_ID_GENERATOR", sequenceName = "SEQ_QEM_HEADER_ID", allocationSize = 1, schema = "LIS_MGR")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "QEM_HEADER_ID_GENERATOR")
	@Column(name = "QEM_HEADER_ID")
	private long qemHeaderId;

	private String name;

	@Column(name = "QUEUED_EMAIL_ID")
	private BigDecimal queuedEmailId;

	/**
	 * Escaped quotes make VALUE a delimited identifier, so the column name reaches the database
	 * exactly as written.
	 */
	@Column(name = "\"VALUE\"")
	private String value;

	public long getQemHeaderId() {
		return qemHeaderId;
	}

	public void setQemHeaderId(long qemHeaderId) {
		this.qemHeaderId = qemHeaderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getQueuedEmailId() {
		return queuedEmailId;
	}

	public void setQueuedEmailId(BigDecimal queuedEmailId) {
		this.queuedEmailId = queuedEmailId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Copies the pair's name and value and wraps the mail id, so 42 becomes BigDecimal 42 for the
	 * QUEUED_EMAIL_ID column; the header id is left at 0 for the sequence to fill on persist.
	 */
	public static QemHeader create(long mailId, MailBuilder.Header pair) {
		QemHeader header = new QemHeader();
		header.setQueuedEmailId(BigDecimal.valueOf(mailId));
		header.setName(pair.getName());
		header.setValue(pair.getValue());
		return header;
	}

}
