/*
 * Holds one message for list display: sender and recipient ids and names, subject, body, a long
 * timestamp, and flags for read, sending, deleting, failed-send, HTML and system state. The two
 * static factories each set only the name on the matching side, plus the body and the time. Every
 * other field keeps its default of 0, false or null until a setter writes it. The system-message
 * fields (systemMessageId, startDate, endDate, message) are filled only through their setters, and
 * nothing here ties them to subject or body.
 */
package com.sellano.android.racingjunk.data;

public class Message implements ListDisplayable {
	private static final long serialVersionUID = 8960606138981104687L;
	private long id;
	private long adId;
	private long fromUserId;
	private String fromUsername;
	private long toUserId;
	private String toUsername;
	private String subject;
	private String body;
	private long dateTime;
	private boolean hasToUserRead;
	private boolean isSending;
	private boolean isDeleting;
	private boolean isSystemMessage;
	private boolean hasHtml;
	private boolean isSendingFailed;
	
	private long systemMessageId;
	private long startDate; 
	private long endDate;
	private String message;
	
	public Message() {
		
	}
	
	/**
	 * Fills only the id, recipient name, subject, time and read flag. Sender fields, body and all
	 * other flags stay at their defaults, so callers that need them must set them afterwards.
	 */
	public Message(long messageId, String toUsername, String subject, long dateTime, boolean hasToUserRead) {
		this.id = messageId;
		this.toUsername = toUsername;
		this.subject = subject;
		this.dateTime = dateTime;
		this.hasToUserRead = hasToUserRead;
	}
	
	/**
	 * For an outgoing message only toUsername is set, so fromUsername stays null and both user ids
	 * stay 0.
	 */
	public static Message makeSentMessage(String toUsername, String body, long dateTime) {
		Message m = new Message();
		m.toUsername = toUsername;
		m.body = body;
		m.dateTime = dateTime;
		return m;
	}
	
	/**
	 * Mirror of makeSentMessage for an incoming message: fromUsername is set and toUsername stays
	 * null.
	 */
	public static Message makeReceivedMessage(String fromUsername, String body, long dateTime) {
		Message m = new Message();
		m.fromUsername = fromUsername;
		m.body = body;
		m.dateTime = dateTime;
		return m;
	}
	
	public long getToUserId() {
		return toUserId;
	}
	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}
	public String getFromUsername() {
		return fromUsername;
	}
	public void setFromUsername(String fromUsername) {
		this.fromUsername = fromUsername;
	}
	public long getFromUserId() {
		return fromUserId;
	}
	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}
	public long getAdId() {
		return adId;
	}
	public void setAdId(long adId) {
		this.adId = adId;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	@Override
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getToUsername() {
		return toUsername;
	}
	public void setToUsername(String username) {
		this.toUsername = username;
	}
	public long getDateTime() {
		return dateTime;
	}
	public void setDateTime(long date) {
		this.dateTime = date;
	}

	/**
	 * This is the recipient's read state. It is false by default, including for messages built by
	 * either factory.
	 */
	public boolean isHasToUserRead() {
		return hasToUserRead;
	}

	public void setHasToUserRead(boolean isRead) {
		this.hasToUserRead = isRead;
	}

	public boolean isSending() {
		return isSending;
	}

	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isHasHtml() {
		return hasHtml;
	}

	public void setHasHtml(boolean hasHtml) {
		this.hasHtml = hasHtml;
	}

	public boolean isSendingFailed() {
		return isSendingFailed;
	}

	public void setSendingFailed(boolean isSendingFailed) {
		this.isSendingFailed = isSendingFailed;
	}

	public boolean isDeleting() {
		return isDeleting;
	}

	public void setDeleting(boolean isDeleting) {
		this.isDeleting = isDeleting;
	}

	public boolean isSystemMessage() {
		return isSystemMessage;
	}

	public void setSystemMessage(boolean isSystemMessage) {
		this.isSystemMessage = isSystemMessage;
	}

	public long getSystemMessageId() {
		return systemMessageId;
	}

	public void setSystemMessageId(long systemMessageId) {
		this.systemMessageId = systemMessageId;
	}
}
