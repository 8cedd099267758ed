/*
 * Maps one row of LIS_MGR.QEM_ATTACHMENT: a stored file with its content type, description and
 * bytes, tied to a queued mail by the plain QUEUED_EMAIL_ID value. Attachments can also form a
 * tree through PARENT_ID, with each child's qemAttachment field owning that link and the
 * qemAttachments list as its inverse view. The add and remove helpers keep both sides in step.
 */
package ch.ethz.id.sws.swc.mail.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.OneToMany;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * The persistent class for the QEM_ATTACHMENT database table.
 * 
 */
@Entity
@Table(name = "QEM_ATTACHMENT", schema = "LIS_MGR")
@NamedQuery(name = "QemAttachment.findAll", query = "SELECT q FROM QemAttachment q")
public class QemAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * With allocationSize 1 each persist draws the next sequence value, so ids follow the sequence
	 * one to one; the id stays 0 until the entity is persisted.
	 */
	@Id
	@SequenceGenerator(name = "QEM_ATTACHMENT_ID_GENERATOR", sequenceName = "SEQ_QEM_ATTACHEMENT_ID", allocationSize = 1, schema = "LIS_MGR")
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "QEM_ATTACHMENT_ID_GENERATOR")
	@Column(name = "QEM_ATTACHMENT_ID")
	private long qemAttachmentId;

	@Column(name = "CONTENT_TYPE")
	private String contentType;

	/**
	 * Held as a LOB; the escaped quotes make the column a delimited identifier, so its name
	 * reaches the database exactly as written.
	 */
	@Lob
	@Column(name = "\"DATA\"")
	private byte[] data;

	private String description;

	private String filename;

	/**
	 * A bare column rather than a JPA relationship, so the provider neither loads nor cascades the
	 * owning mail along with this row.
	 */
	@Column(name = "QUEUED_EMAIL_ID")
	private BigDecimal queuedEmailId;

	// bi-directional many-to-one association to QemAttachment
	@ManyToOne
	@JoinColumn(name = "PARENT_ID")
	private QemAttachment qemAttachment;

	// bi-directional one-to-many association to QemAttachment
	@OneToMany(mappedBy = "qemAttachment")
	private List<QemAttachment> qemAttachments;

	public long getQemAttachmentId() {
		return qemAttachmentId;
	}

	public void setQemAttachmentId(long qemAttachmentId) {
		this.qemAttachmentId = qemAttachmentId;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public BigDecimal getQueuedEmailId() {
		return queuedEmailId;
	}

	public void setQueuedEmailId(BigDecimal queuedEmailId) {
		this.queuedEmailId = queuedEmailId;
	}

	public QemAttachment getQemAttachment() {
		return qemAttachment;
	}

	public void setQemAttachment(QemAttachment qemAttachment) {
		this.qemAttachment = qemAttachment;
	}

	public List<QemAttachment> getQemAttachments() {
		return qemAttachments;
	}

	public void setQemAttachments(List<QemAttachment> qemAttachments) {
		this.qemAttachments = qemAttachments;
	}

	/**
	 * Only the child's parent field is written to PARENT_ID, because the list side is mappedBy;
	 * adding to the list just keeps the in-memory graph consistent with it. The child is returned
	 * for chaining.
	 */
	public QemAttachment addQemAttachment(QemAttachment qemAttachment) {
		getQemAttachments().add(qemAttachment);
		qemAttachment.setQemAttachment(this);

		return qemAttachment;
	}

	/**
	 * Clearing the child's parent is what detaches it in the database; removing it from the list
	 * alone would leave PARENT_ID unchanged.
	 */
	public QemAttachment removeQemAttachment(QemAttachment qemAttachment) {
		getQemAttachments().remove(qemAttachment);
		qemAttachment.setQemAttachment(null);

		return qemAttachment;
	}

}
