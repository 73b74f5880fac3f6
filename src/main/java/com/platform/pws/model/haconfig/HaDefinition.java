package com.platform.pws.model.haconfig;

import com.platform.pws.util.PWSUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * An HA definition: an EGO service (its name, start command, execution user and the hosts it may run on),
 * with the change that the next apply makes to it.
 */
@XmlRootElement(name = "haDefinition")
@XmlAccessorType(XmlAccessType.FIELD)
public class HaDefinition {

	/**
	 * What the next apply does with the definition.
	 */
	public enum ModifyState {
		UNCHANGED, ADDED, MODIFIED, DELETED
	}

	/**
	 * The definition is not complete; the message says why.
	 */
	public static class ValidateException extends Exception {

		private static final long serialVersionUID = 1L;

		public ValidateException(String message) {
			super(message);
		}
	}

	private String serviceName;

	private String command;

	private String executionUser;

	@XmlElement(name = "host")
	private List<String> hosts;

	private String password;

	private ModifyState modifyState;

	private Date lastModifiedTime;

	public String getServiceName() {
		return serviceName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ModifyState getModifyState() {
		return modifyState;
	}

	public void setModifyState(ModifyState modifyState) {
		this.modifyState = modifyState;
	}

	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	/**
	 * @throws ValidateException when the name is not a plain word (letters, digits, '.', '-', '_'), or the
	 *         command, the execution user or the hosts are missing
	 */
	public void validate(Locale locale) throws ValidateException {
		if (serviceName == null || !serviceName.matches("[\\w.-]+")) {
			throw new ValidateException(PWSUtil.getMessage("error.ha.definition.name.invalid", locale, String.valueOf(serviceName)));
		}
		if (StringUtils.isBlank(command)) {
			throw new ValidateException(PWSUtil.getMessage("error.ha.definition.command.none", locale, serviceName));
		}
		if (StringUtils.isBlank(executionUser)) {
			throw new ValidateException(PWSUtil.getMessage("error.ha.definition.user.none", locale, serviceName));
		}
		if (hosts == null || hosts.isEmpty()) {
			throw new ValidateException(PWSUtil.getMessage("error.ha.definition.hosts.none", locale, serviceName));
		}
	}

	/**
	 * @return true when the other defines the same service: same command, execution user, hosts and password
	 */
	public boolean equalsTo(HaDefinition other) {
		return ObjectUtils.equals(command, other.command) && ObjectUtils.equals(executionUser, other.executionUser)
				&& ObjectUtils.equals(hosts, other.hosts) && ObjectUtils.equals(password, other.password);
	}

	/**
	 * Takes the service definition of the source; with all, also its name, state and time.
	 */
	public void copy(HaDefinition source, boolean all) {
		command = source.command;
		executionUser = source.executionUser;
		hosts = source.hosts;
		password = source.password;
		if (all) {
			serviceName = source.serviceName;
			modifyState = source.modifyState;
			lastModifiedTime = source.lastModifiedTime;
		}
	}

	/**
	 * @return the definition in one line, without its password
	 */
	public String getPrint() {
		return "[serviceName=" + serviceName + ", command=" + command + ", executionUser=" + executionUser + ", hosts="
				+ hosts + ", modifyState=" + modifyState + ", lastModifiedTime=" + lastModifiedTime + "]";
	}
}
