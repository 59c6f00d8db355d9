/*
 * Holds JMX connection fields plus parameter and signature arrays for an invocation; the
 * constructor sets none of them.
 */
package at.clockwork.utility

/**
 * encapsulates JMX connection to groovy server connection
 * */
class JmxClient
{
    int serverPort // port to connect
    
    def jmx
    def client
    def mBeanServer // JMX server bean
    def objectName
    
    Object[] params = new Object[2]
    String[] signature = new String[2]

    // the arguments are not used
    JmxClient(int port, String name) {}

    // Replaces the two-element default array with the passed arguments.
    void setParams(Object ... params) {
        this.params = params
    }

    void setSignature(String ... signature) {
        this.signature = signature
    }
}
