package com.platform.pws.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The message that a web service answers with the output of a command.
 */
@XmlRootElement(name = "return")
public class ReturnMessage {

	private String message;

	public ReturnMessage() {
	}

	public ReturnMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
