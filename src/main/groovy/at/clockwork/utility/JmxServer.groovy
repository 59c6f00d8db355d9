package at.clockwork.utility

/**
 * encapsulates JMX connection to groovy server connection
 * */
class JmxServer
{
    // the arguments are not used
    JmxServer(Object owner, int port, String name) {}
}
