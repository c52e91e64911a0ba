/*
 * Implements MasterSlaveDataSource over one master and zero or more slaves. Only
 * getConnection(boolean) with a false flag can reach a slave; the plain DataSource methods,
 * logging and login timeout all delegate to the master. Each read picks a slave uniformly at
 * random.
 */
package com.weibo.commercial.datasource;

import com.google.common.collect.Lists;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DefaultMasterSlaveDataSource implements MasterSlaveDataSource {

    private final DataSource master;

    private final List<DataSource> slaves;

    /**
     * Fixed at construction from the list size. getConnection uses it as the random bound, while
     * its emptiness check reads the list itself.
     */
    private final int slaveSize;

    private Random random = new Random();

    public DefaultMasterSlaveDataSource(DataSource master) {
        // With no slaves, every connection comes from the master.
        this(master, Collections.<DataSource> emptyList());
    }

    public DefaultMasterSlaveDataSource(DataSource master, DataSource slave) {
        if (master == null)
            throw new NullPointerException("master");
        if (slave == null)
            throw new NullPointerException("slave");
        this.master = master;
        this.slaves = Lists.newArrayList(slave);
        this.slaveSize = 1;
    }

    public DefaultMasterSlaveDataSource(DataSource master, List<DataSource> slaves) {
        if (master == null)
            throw new NullPointerException("master");

        this.master = master;
        // The list is kept as given, not copied; a null list is allowed and counts as zero slaves.
        this.slaves = slaves;
        this.slaveSize = (this.slaves == null ? 0 : this.slaves.size());
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return master.getLogWriter();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Asking for MasterSlaveDataSource or a subtype returns this object; any other interface,
        // plain DataSource included, is unwrapped by the master.
        if (MasterSlaveDataSource.class.isAssignableFrom(iface))
            return (T) this;
        return (T) master.unwrap(iface);
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        master.setLogWriter(out);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        if (MasterSlaveDataSource.class.isAssignableFrom(iface))
            return true;
        return master.isWrapperFor(iface);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        this.master.setLoginTimeout(seconds);
        // TODO 如果slave有多个的话，循环设置？
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return null;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return master.getConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return master.getConnection(username, password);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return master.getLoginTimeout();
    }

    @Override
    public Connection getConnection(boolean isWrite) throws SQLException {
        Connection conn;
        // A true flag, or a null or empty slave list, sends the call to the master.
        if (isWrite || (slaves == null || slaves.size() == 0)) {
            conn = master.getConnection();
        } else {
            if (slaveSize == 1) {
                conn = slaves.get(0).getConnection();
            } else {
                // With three slaves, nextInt(3) yields 0, 1 or 2, so each read goes to one of them
                // with equal chance; the single-slave branch skips the random call.
                int rd = random.nextInt(slaveSize);
                conn = slaves.get(rd).getConnection();
            }
        }

        return conn;
    }

}
