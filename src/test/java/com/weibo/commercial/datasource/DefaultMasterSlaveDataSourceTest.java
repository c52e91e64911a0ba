/*
 * Tells the master from the slave by the database each connection opens on. Two MariaDB data
 * sources on one local server point at different databases, and the write flag of
 * DataSourceUtils.getConnection picks which one answers.
 */
package com.weibo.commercial.datasource;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.Test;
import org.mariadb.jdbc.MariaDbDataSource;

public class DefaultMasterSlaveDataSourceTest {
	private static DataSource database(String name) throws SQLException {
		return new MariaDbDataSource("jdbc:mariadb://127.0.0.1:3306/" + name + "?user=root");
	}

	private static String databaseOf(DataSource dataSource, boolean isWrite) throws SQLException {
		try (Connection con = DataSourceUtils.getConnection(dataSource, isWrite)) {
			return con.getCatalog();
		}
	}

	@Test
	public void writesGoToTheMasterAndReadsToTheSlaveOrWithoutOneToTheMaster() throws SQLException {
		DataSource masterSlave = new DefaultMasterSlaveDataSource(database("commercial"), database("information_schema"));
		assertEquals("commercial", databaseOf(masterSlave, true));
		assertEquals("information_schema", databaseOf(masterSlave, false));
		// With a master only, a read (isWrite false) still gets a connection to the master.
		assertEquals("commercial", databaseOf(new DefaultMasterSlaveDataSource(database("commercial")), false));
	}
}
