// Stand-in for the commons library's VikaCacheClient (not served): a client of an MCQ queue server, which speaks
// the memcache protocol, so get(key) pops the queue's oldest message.
package cn.sina.api.commons.cache.driver;

import cn.sina.api.commons.cache.MemcacheClient;

import java.io.IOException;

public class VikaCacheClient extends MemcacheClient {
    private final String server;

    public VikaCacheClient(String server) throws IOException {
        super(server);
        this.server = server;
    }

    public int getServerPort() {
        return Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
    }
}
