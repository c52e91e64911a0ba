/*
 * Adds a connection lookup with a read/write flag to DataSource; the flag selects master or slave.
 */
package com.weibo.commercial.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 主从数据源，写操作取主库连接，读操作可取从库连接
 * 
 */
public interface MasterSlaveDataSource extends DataSource {

    Connection getConnection(boolean isWrite) throws SQLException;
}
