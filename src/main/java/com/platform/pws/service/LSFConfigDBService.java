package com.platform.pws.service;

import com.platform.pws.model.lsfconfig.LSFConfig;
import com.platform.pws.model.lsfconfig.LSFConfigFile;
import com.platform.pws.model.lsfconfig.LSFConfigInfo;
import com.platform.pws.model.lsfconfig.LSFConfigInfoList;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the LSF configurations in the database: a row of PWS_LSF_CONFIG per configuration, a row of
 * PWS_LSF_CONFIG_FILE per file holding its JAXB XML, so that every read hands back a fresh copy. The
 * load/apply lock is the setting PWS_LSF_IN_PROGRESS (Y or N) of PWS_CONFIG.
 */
@Transactional
public class LSFConfigDBService extends PWSConfigDBService {

	private static final Logger logger = Logger.getLogger(LSFConfigDBService.class);

	private static final String IN_PROGRESS = "PWS_LSF_IN_PROGRESS";

	private static final String SELECT_INFO = "SELECT CONFIG_ID, NAME, IN_USE, LAST_MODIFIED_TIME, LAST_APPLIED_TIME FROM PWS_LSF_CONFIG";

	private static final JAXBContext jaxbContext;

	static {
		try {
			jaxbContext = JAXBContext.newInstance(LSFConfigFile.class);
		} catch (JAXBException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static final RowMapper<LSFConfigInfo> infoMapper = new RowMapper<LSFConfigInfo>() {
		public LSFConfigInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
			LSFConfigInfo info = new LSFConfigInfo();
			info.setConfigId(rs.getInt("CONFIG_ID"));
			info.setName(rs.getString("NAME"));
			info.setInUse(rs.getBoolean("IN_USE"));
			info.setLastModifiedTime(toDate(rs.getTimestamp("LAST_MODIFIED_TIME")));
			info.setLastAppliedTime(toDate(rs.getTimestamp("LAST_APPLIED_TIME")));
			return info;
		}
	};

	public LSFConfigInfoList getLSFConfigInfos() {
		LSFConfigInfoList list = new LSFConfigInfoList();
		list.getConfigInfos().addAll(jdbcTemplate.query(SELECT_INFO + " ORDER BY CONFIG_ID", infoMapper));
		return list;
	}

	/**
	 * @return the configuration, null when there is none with that id
	 */
	public LSFConfigInfo getLSFConfigInfoById(int configId) {
		return first(jdbcTemplate.query(SELECT_INFO + " WHERE CONFIG_ID = ?", infoMapper, configId));
	}

	/**
	 * @return the configuration, null when there is none of that name
	 */
	public LSFConfigInfo getLSFConfigInfoByName(String name) {
		return first(jdbcTemplate.query(SELECT_INFO + " WHERE NAME = ?", infoMapper, name));
	}

	/**
	 * @return the configuration with its files, null when there is none with that id
	 */
	public LSFConfig getLSFConfig(int configId) {
		LSFConfigInfo info = getLSFConfigInfoById(configId);
		if (null == info) {
			return null;
		}
		LSFConfig lsfConfig = new LSFConfig();
		lsfConfig.setConfigInfo(info);
		for (String xml : jdbcTemplate.queryForList("SELECT CONTENT FROM PWS_LSF_CONFIG_FILE WHERE CONFIG_ID = ? ORDER BY ID", String.class, configId)) {
			lsfConfig.getConfigFiles().add(toConfigFile(configId, xml));
		}
		return lsfConfig;
	}

	/**
	 * @param name the file key (lsf_conf, lsb_queues...)
	 * @return a fresh copy of the file, null when the configuration has no such file
	 */
	public LSFConfigFile getLSFConfigFile(int configId, String name) {
		return toConfigFile(configId, first(jdbcTemplate.queryForList("SELECT CONTENT FROM PWS_LSF_CONFIG_FILE WHERE CONFIG_ID = ? AND NAME = ?", String.class, configId, name)));
	}

	/**
	 * @return false when there is no configuration with that id
	 */
	public boolean deleteLSFConfig(int configId) {
		return jdbcTemplate.update("DELETE FROM PWS_LSF_CONFIG WHERE CONFIG_ID = ?", configId) > 0;
	}

	/**
	 * @return true while a load or an apply runs
	 */
	public boolean isInProgress() {
		return isLocked(IN_PROGRESS);
	}

	/**
	 * @return true when this call took the lock, false when a load or an apply holds it
	 */
	public boolean updateInProgressLocked() {
		return lock(IN_PROGRESS);
	}

	public void updateInProgressUnlocked() {
		unlock(IN_PROGRESS);
	}

	/**
	 * Marks no configuration as the one in use.
	 */
	public void updateInUseToFalse() {
		jdbcTemplate.update("UPDATE PWS_LSF_CONFIG SET IN_USE = FALSE");
	}

	/**
	 * Stores a new configuration with its files and sets the new id into the information.
	 */
	public void saveLSFConfig(final LSFConfigInfo info, Set<LSFConfigFile> configFiles) {
		final Date now = new Date();
		info.setLastModifiedTime(now);
		KeyHolder keyHolder = new GeneratedKeyHolder();
		jdbcTemplate.update(con -> {
			PreparedStatement ps = con.prepareStatement("INSERT INTO PWS_LSF_CONFIG (NAME, IN_USE, LAST_MODIFIED_TIME, LAST_APPLIED_TIME) VALUES (?, ?, ?, ?)", new String[] { "CONFIG_ID" });
			ps.setString(1, info.getName());
			ps.setBoolean(2, Boolean.TRUE.equals(info.getInUse()));
			ps.setTimestamp(3, new Timestamp(now.getTime()));
			ps.setTimestamp(4, null == info.getLastAppliedTime() ? null : new Timestamp(info.getLastAppliedTime().getTime()));
			return ps;
		}, keyHolder);
		info.setConfigId(keyHolder.getKey().intValue());
		for (LSFConfigFile configFile : configFiles) {
			configFile.setConfigId(info.getConfigId());
			configFile.setLastModifiedTime(now);
			jdbcTemplate.update("INSERT INTO PWS_LSF_CONFIG_FILE (CONFIG_ID, NAME, CONTENT) VALUES (?, ?, ?)", info.getConfigId(), configFile.getName(), toXml(configFile));
		}
		if (logger.isDebugEnabled()) {
			logger.debug("saveLSFConfig(...) stored configuration " + info.getConfigId() + " with " + configFiles.size() + " files");
		}
	}

	/**
	 * Stores the name of the configuration.
	 * @return false when another configuration has that name
	 */
	public boolean saveLSFConfigInfoName(LSFConfigInfo info) {
		LSFConfigInfo other = getLSFConfigInfoByName(info.getName());
		if (null != other && other.getConfigId() != info.getConfigId()) {
			return false;
		}
		updateLSFConfigInfo(info);
		return true;
	}

	/**
	 * Stores the name, the in-use flag and the last applied time of the configuration.
	 */
	public void updateLSFConfigInfo(LSFConfigInfo info) {
		info.setLastModifiedTime(new Date());
		jdbcTemplate.update("UPDATE PWS_LSF_CONFIG SET NAME = ?, IN_USE = ?, LAST_MODIFIED_TIME = ?, LAST_APPLIED_TIME = ? WHERE CONFIG_ID = ?",
				info.getName(), Boolean.TRUE.equals(info.getInUse()), info.getLastModifiedTime(), info.getLastAppliedTime(), info.getConfigId());
	}

	/**
	 * Stores the file in its configuration, both modified now.
	 */
	public void updateLSFConfigFile(LSFConfigFile configFile) {
		Date now = new Date();
		configFile.setLastModifiedTime(now);
		jdbcTemplate.update("UPDATE PWS_LSF_CONFIG_FILE SET CONTENT = ? WHERE CONFIG_ID = ? AND NAME = ?", toXml(configFile), configFile.getConfigId(), configFile.getName());
		jdbcTemplate.update("UPDATE PWS_LSF_CONFIG SET LAST_MODIFIED_TIME = ? WHERE CONFIG_ID = ?", now, configFile.getConfigId());
	}

	private static String toXml(LSFConfigFile configFile) {
		try {
			StringWriter xml = new StringWriter();
			jaxbContext.createMarshaller().marshal(configFile, xml);
			return xml.toString();
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	private static LSFConfigFile toConfigFile(int configId, String xml) {
		if (null == xml) {
			return null;
		}
		try {
			LSFConfigFile configFile = (LSFConfigFile) jaxbContext.createUnmarshaller().unmarshal(new StringReader(xml));
			configFile.setConfigId(configId);
			return configFile;
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}
}
