package com.platform.pws.model.ha;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An instance of an HA service (EGO service): the service, the host it is on, and its state.
 */
@XmlRootElement(name = "haApplication")
@XmlAccessorType(XmlAccessType.FIELD)
public class HAApplication {

	private String serviceName;

	private String hostName;

	private String status;

	HAApplication() {
	}

	public HAApplication(String serviceName, String hostName, String status) {
		this.serviceName = serviceName;
		this.hostName = hostName;
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
