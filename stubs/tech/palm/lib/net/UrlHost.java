// Stand-in for the network library's host table: both hosts come from the system property
// "account.host", which the start and the tests point at the stand-in server on this machine.
package tech.palm.lib.net;

public class UrlHost {
    public static String getHost() {
        return System.getProperty("account.host", "http://localhost:8080");
    }

    public static String getH5LoginHost() {
        return getHost();
    }
}
