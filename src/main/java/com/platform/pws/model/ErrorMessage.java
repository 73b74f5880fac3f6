package com.platform.pws.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The message that a web service answers with an error status.
 */
@XmlRootElement(name = "error")
public class ErrorMessage {

	private String message;

	public ErrorMessage() {
	}

	public ErrorMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
