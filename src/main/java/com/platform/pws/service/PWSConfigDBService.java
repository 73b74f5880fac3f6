package com.platform.pws.service;

import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Reads the settings of the web services kept in the database (PWS_CONFIG), among them the locks (Y or N)
 * that let one load or apply of a kind of configuration run at a time.
 */
public class PWSConfigDBService {

	protected JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * @return the value of the setting, null when it is not set
	 */
	public String getConfigurationValueByName(String name) {
		return first(jdbcTemplate.queryForList("SELECT CONFIG_VALUE FROM PWS_CONFIG WHERE NAME = ?", String.class, name));
	}

	/**
	 * @return true while a load or an apply holds the lock
	 */
	protected boolean isLocked(String lock) {
		return "Y".equals(getConfigurationValueByName(lock));
	}

	/**
	 * @return true when this call took the lock, false when a load or an apply holds it
	 */
	protected boolean lock(String lock) {
		return jdbcTemplate.update("UPDATE PWS_CONFIG SET CONFIG_VALUE = 'Y' WHERE NAME = ? AND CONFIG_VALUE = 'N'", lock) == 1;
	}

	protected void unlock(String lock) {
		jdbcTemplate.update("UPDATE PWS_CONFIG SET CONFIG_VALUE = 'N' WHERE NAME = ?", lock);
	}

	protected static <T> T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	protected static Date toDate(Date timestamp) {
		return timestamp == null ? null : new Date(timestamp.getTime());
	}
}
