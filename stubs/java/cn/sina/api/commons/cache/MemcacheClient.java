// Stand-in for the commons library's MemcacheClient (not served): a memcached client for one "host:port",
// handing on to spymemcached. Writes wait for the server's answer.
package cn.sina.api.commons.cache;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.ConnectionFactoryBuilder;
import net.spy.memcached.MemcachedClient;

public class MemcacheClient {
    private final MemcachedClient client;

    public MemcacheClient(String server) throws IOException {
        this.client = new MemcachedClient(new ConnectionFactoryBuilder().setDaemon(true).build(),
                AddrUtil.getAddresses(server));
    }

    public Object get(String key) {
        return client.get(key);
    }

    public boolean set(String key, Object value) throws InterruptedException, ExecutionException {
        return client.set(key, 0, value).get();
    }

    /** The Date's milliseconds are a memcached expiry in seconds: new Date(86400000) means 24 hours. */
    public boolean set(String key, Object value, Date expiry) throws InterruptedException, ExecutionException {
        return client.set(key, (int) (expiry.getTime() / 1000), value).get();
    }

    public boolean delete(String key) throws InterruptedException, ExecutionException {
        return client.delete(key).get();
    }

    public long incr(String key, int by) {
        return client.incr(key, by);
    }
}
