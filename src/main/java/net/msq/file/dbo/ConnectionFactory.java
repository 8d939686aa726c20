/*
 * Builds one c3p0 pooled data source on the first call from the driverClass, jdbcUrl, user and
 * password properties, then hands out pooled connections.
 */
package net.msq.file.dbo;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.SQLException;

import com.mchange.v2.c3p0.ComboPooledDataSource;

/**
 * 数据库连接工厂,采用 c3p0 连接池,连接参数见 PMIS.properties
 */
public class ConnectionFactory {
	private static ComboPooledDataSource dataSource = null;

	private ConnectionFactory() {
	}

	/**
	 * synchronized so concurrent first calls create the pool only once; dataSource is assigned
	 * only after setup, so a rejected driver class leaves it null and the next call tries again.
	 */
	public static synchronized Connection getConnection() throws SQLException {
		if (dataSource == null) {
			C3p0Config config = C3p0Config.getInstance();
			ComboPooledDataSource ds = new ComboPooledDataSource();
			try {
				ds.setDriverClass(config.getProperty("driverClass"));
			} catch (PropertyVetoException e) {
				throw new SQLException(e);
			}
			ds.setJdbcUrl(config.getProperty("jdbcUrl"));
			ds.setUser(config.getProperty("user"));
			ds.setPassword(config.getProperty("password"));
			dataSource = ds;
		}
		return dataSource.getConnection();
	}
}
