package com.platform.pws.model.lsfconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The parameters that the web service does not change: the directories and ports by which the
 * daemons and this service find each other.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class NotConfigurableList {

	private static final NotConfigurableList instance = new NotConfigurableList();

	@XmlElement(name = "parameter")
	private List<String> list = new ArrayList<String>(Arrays.asList("LSF_ENVDIR", "LSF_CONFDIR", "LSB_CONFDIR",
			"LSB_SHAREDIR", "LSF_EGO_ENVDIR", "LSF_TOP", "LSF_SERVERDIR", "LSF_BINDIR", "LSF_LIBDIR", "LSF_ENABLE_EGO",
			"LSF_LIM_PORT", "LSF_RES_PORT", "LSB_MBD_PORT", "LSB_SBD_PORT", "EGO_SEC_CONF", "EGO_LIM_PORT",
			"EGO_KD_PORT", "EGO_PEM_PORT", "EGO_WORKDIR"));

	public static NotConfigurableList getInstance() {
		return instance;
	}

	public List<String> getList() {
		return list;
	}
}
