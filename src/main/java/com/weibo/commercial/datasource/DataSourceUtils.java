/*
 * Picks a connection for a read or a write: a master-slave source routes by the flag, while any
 * other DataSource ignores it and returns its plain connection.
 */
package com.weibo.commercial.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DataSourceUtils {

    public static Connection getConnection(DataSource ds, boolean isWrite) throws SQLException {
        Connection conn;
        if (ds instanceof MasterSlaveDataSource) {
            conn = ((MasterSlaveDataSource) ds).getConnection(isWrite);
        } else {
            conn = ds.getConnection();
        }

        return conn;
    }

}
