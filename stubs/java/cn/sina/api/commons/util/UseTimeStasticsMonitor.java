// Stand-in for the commons library's UseTimeStasticsMonitor (not served): only the constructor that is called.
package cn.sina.api.commons.util;

public class UseTimeStasticsMonitor {
    public UseTimeStasticsMonitor(String name) {
    }
}
