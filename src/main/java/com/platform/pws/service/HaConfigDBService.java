package com.platform.pws.service;

import com.platform.pws.model.haconfig.HaConfig;
import com.platform.pws.model.haconfig.HaConfigInfo;
import com.platform.pws.model.haconfig.HaConfigInfoList;
import com.platform.pws.model.haconfig.HaDefinition;
import com.platform.pws.model.haconfig.HaDefinition.ModifyState;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import javax.xml.bind.JAXB;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the HA configurations (PWS_HA_CONFIG) and their definitions, each as its XML text (PWS_HA_DEFINITION),
 * and the lock that lets one load or apply run at a time (PWS_HA_IN_PROGRESS in PWS_CONFIG). Times are kept
 * to the second, as HTTP dates give them.
 */
@Transactional
public class HaConfigDBService extends PWSConfigDBService {

	private static Logger logger = Logger.getLogger(HaConfigDBService.class);

	private static final String IN_PROGRESS = "PWS_HA_IN_PROGRESS";

	private static final RowMapper<HaConfigInfo> INFO = (rs, row) -> {
		HaConfigInfo hci = new HaConfigInfo();
		hci.setConfigId(rs.getInt("ID"));
		hci.setName(rs.getString("NAME"));
		hci.setInUse(rs.getBoolean("IN_USE"));
		hci.setLastModifiedTime(toDate(rs.getTimestamp("LAST_MODIFIED_TIME")));
		hci.setLastAppliedTime(toDate(rs.getTimestamp("LAST_APPLIED_TIME")));
		return hci;
	};

	private static final RowMapper<HaDefinition> DEFINITION = (rs, row) -> JAXB.unmarshal(
			new StringReader(rs.getString("DEFINITION")), HaDefinition.class);

	public HaConfigInfoList getHaConfigInfos() {
		return new HaConfigInfoList(jdbcTemplate.query("SELECT * FROM PWS_HA_CONFIG ORDER BY ID", INFO));
	}

	public HaConfigInfo getHaConfigInfoById(int configId) {
		return first(jdbcTemplate.query("SELECT * FROM PWS_HA_CONFIG WHERE ID = ?", INFO, configId));
	}

	public HaConfigInfo getHaConfigInfoByName(String name) {
		return first(jdbcTemplate.query("SELECT * FROM PWS_HA_CONFIG WHERE NAME = ?", INFO, name));
	}

	/**
	 * @return true when a load or an apply holds the lock
	 */
	public boolean isInProgress() {
		return isLocked(IN_PROGRESS);
	}

	/**
	 * @return true when this call took the lock, false when another holds it
	 */
	public boolean updateInProgressLocked() {
		return lock(IN_PROGRESS);
	}

	public void updateInProgressUnlocked() {
		unlock(IN_PROGRESS);
	}

	/**
	 * No configuration is the one in use any more.
	 */
	public void updateInUseToFalse() {
		jdbcTemplate.update("UPDATE PWS_HA_CONFIG SET IN_USE = FALSE");
	}

	/**
	 * Stores the configuration and exactly its definitions; a new one (id 0) gets its id.
	 */
	public void saveHaConfig(HaConfig hc) {
		HaConfigInfo hci = hc.getHaConfigInfo();
		if (hci.getConfigId() == 0) {
			KeyHolder key = new GeneratedKeyHolder();
			jdbcTemplate.update(con -> con.prepareStatement("INSERT INTO PWS_HA_CONFIG (IN_USE) VALUES (FALSE)", new String[] { "ID" }), key);
			hci.setConfigId(key.getKey().intValue());
		}
		jdbcTemplate.update("UPDATE PWS_HA_CONFIG SET NAME = ?, IN_USE = ?, LAST_MODIFIED_TIME = ?, LAST_APPLIED_TIME = ? WHERE ID = ?",
				hci.getName(), hci.isInUse(), toSecond(hci.getLastModifiedTime()), toSecond(hci.getLastAppliedTime()), hci.getConfigId());
		jdbcTemplate.update("DELETE FROM PWS_HA_DEFINITION WHERE CONFIG_ID = ?", hci.getConfigId());
		for (HaDefinition hd : hc.getHaDefinitions()) {
			put(hci.getConfigId(), hd);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("saveHaConfig(...) saved configuration " + hci.getConfigId() + " with " + hc.getHaDefinitions().size() + " definitions");
		}
	}

	/**
	 * @return false when another configuration has the name already
	 */
	public boolean saveHaConfigInfoName(HaConfigInfo hci) {
		try {
			jdbcTemplate.update("UPDATE PWS_HA_CONFIG SET NAME = ?, LAST_MODIFIED_TIME = ? WHERE ID = ?", hci.getName(), toSecond(new Date()),
					hci.getConfigId());
			return true;
		} catch (DuplicateKeyException e) {
			return false;
		}
	}

	/**
	 * @return the configuration with all its definitions (the deleted ones too), null when there is none
	 */
	public HaConfig getHaConfig(int configId) {
		HaConfigInfo hci = getHaConfigInfoById(configId);
		if (hci == null) {
			return null;
		}
		return new HaConfig(new LinkedHashSet<HaDefinition>(jdbcTemplate.query(
				"SELECT DEFINITION FROM PWS_HA_DEFINITION WHERE CONFIG_ID = ? ORDER BY SERVICE_NAME", DEFINITION, configId)), hci);
	}

	/**
	 * @return false when there is no such configuration
	 */
	public boolean deleteHaConfig(int configId) {
		return jdbcTemplate.update("DELETE FROM PWS_HA_CONFIG WHERE ID = ?", configId) > 0;
	}

	/**
	 * @return the definition of that name, null when there is none or it is deleted
	 */
	public HaDefinition getExistHaDefinition(int configId, String serviceName) {
		HaDefinition hd = getHaDefinition(configId, serviceName);
		return hd == null || hd.getModifyState() == ModifyState.DELETED ? null : hd;
	}

	/**
	 * Adds the definition: ADDED, or MODIFIED when it takes the place of a deleted one that LSF still has.
	 */
	public void saveHaDefinition(int configId, HaDefinition hd) {
		hd.setModifyState(getHaDefinition(configId, hd.getServiceName()) == null ? ModifyState.ADDED : ModifyState.MODIFIED);
		change(configId, hd);
	}

	/**
	 * Stores the changed definition: MODIFIED, unless LSF does not have it yet (ADDED).
	 */
	public void updateHaDefinition(int configId, HaDefinition hd) {
		if (hd.getModifyState() != ModifyState.ADDED) {
			hd.setModifyState(ModifyState.MODIFIED);
		}
		change(configId, hd);
	}

	/**
	 * Marks the definition DELETED, so that the next apply removes it; removes it at once when physically is true
	 * or LSF does not have it yet.
	 * @return false when there is no such definition
	 */
	public boolean deleteHaDefinition(int configId, String serviceName, boolean physically) {
		HaDefinition hd = getExistHaDefinition(configId, serviceName);
		if (hd == null) {
			return false;
		}
		if (physically || hd.getModifyState() == ModifyState.ADDED) {
			jdbcTemplate.update("DELETE FROM PWS_HA_DEFINITION WHERE CONFIG_ID = ? AND SERVICE_NAME = ?", configId, serviceName);
			touch(configId);
		} else {
			hd.setModifyState(ModifyState.DELETED);
			change(configId, hd);
		}
		return true;
	}

	private HaDefinition getHaDefinition(int configId, String serviceName) {
		return first(jdbcTemplate.query("SELECT DEFINITION FROM PWS_HA_DEFINITION WHERE CONFIG_ID = ? AND SERVICE_NAME = ?", DEFINITION,
				configId, serviceName));
	}

	private void change(int configId, HaDefinition hd) {
		hd.setLastModifiedTime(new Date());
		put(configId, hd);
		touch(configId);
	}

	private void touch(int configId) {
		jdbcTemplate.update("UPDATE PWS_HA_CONFIG SET LAST_MODIFIED_TIME = ? WHERE ID = ?", toSecond(new Date()), configId);
	}

	private void put(int configId, HaDefinition hd) {
		hd.setLastModifiedTime(toSecond(hd.getLastModifiedTime()));
		StringWriter xml = new StringWriter();
		JAXB.marshal(hd, xml);
		jdbcTemplate.update("MERGE INTO PWS_HA_DEFINITION KEY (CONFIG_ID, SERVICE_NAME) VALUES (?, ?, ?)", configId, hd.getServiceName(),
				xml.toString());
	}

	private static Date toSecond(Date date) {
		return date == null ? null : DateUtils.truncate(date, Calendar.SECOND);
	}
}
