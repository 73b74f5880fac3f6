package com.platform.pws.service;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Reads the settings of the web services kept in the database (PWS_CONFIG).
 */
public class PWSConfigDBService {

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * @return the value of the setting, null when it is not set
	 */
	public String getConfigurationValueByName(String name) {
		List<String> values = jdbcTemplate.queryForList("SELECT CONFIG_VALUE FROM PWS_CONFIG WHERE NAME = ?", String.class, name);
		return values.isEmpty() ? null : values.get(0);
	}
}
