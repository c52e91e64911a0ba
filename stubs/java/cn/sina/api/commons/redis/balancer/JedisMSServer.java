// Stand-in for the commons library's JedisMSServer (not served): Redis counters, handing on to Jedis.
package cn.sina.api.commons.redis.balancer;

import redis.clients.jedis.JedisPooled;

public class JedisMSServer {
    private final JedisPooled jedis;

    public JedisMSServer(String host, int port) {
        this.jedis = new JedisPooled(host, port);
    }

    public long incrBy(String key, int increment) {
        return jedis.incrBy(key, increment);
    }

    public String get(String key) {
        return jedis.get(key);
    }
}
