/*
 * Keeps the process-wide registry of open WebSocket connections, mapping each identifier to its
 * WebSocketAttachedSessionData. The single instance is created eagerly and reached through
 * getInstance. add creates an entry only if the identifier is free, get returns null for unknown
 * keys, and remove closes the stored session before deleting its entry. Every method catches and
 * prints its own exceptions instead of throwing.
 */
package at.clockwork.utility.webSocket

import java.text.SimpleDateFormat

class WebSocketAttachedClients {
    /**
     * Created when the class is initialised; the private constructor keeps it the only instance.
     */
    private static WebSocketAttachedClients instance = new WebSocketAttachedClients()
	Map<String, at.clockwork.utility.webSocket.WebSocketAttachedSessionData> webSocketAttachedsessionDatasMap = new java.util.concurrent.ConcurrentHashMap<String, WebSocketAttachedSessionData>()
	
	private WebSocketAttachedClients() {}
	
	// singleton
    static WebSocketAttachedClients getInstance() {
        return instance
    }
	
	// add
	public void add(String identifier, javax.websocket.Session session) {
		try
		{
			// Null or empty identifiers and null sessions are ignored silently, so nothing is
			// registered for them.
			if (!identifier || (identifier.size() == 0) || !session) {
				return
			}
			
			// if the entry does not exist -> create it! (in one step, as connections open on several threads)
			this.webSocketAttachedsessionDatasMap.computeIfAbsent(identifier, { new WebSocketAttachedSessionData(identifier, 30, session) })
		}
		catch(Exception e) {
			println(e.getMessage())
			println(e.getStackTrace().toString())
		}
	}
	
	// get
	WebSocketAttachedSessionData get(String identifier) {
		WebSocketAttachedSessionData result = null
		try
		{
			result = this.webSocketAttachedsessionDatasMap[identifier]
		}
		catch(Exception e) {
			println(e.getMessage())
			println(e.getStackTrace().toString())
		}
		
		return result
	}
	
	// -----------------------------------------------------------------------
	// remove
	// -----------------------------------------------------------------------
	public void remove(String identifier) {
		try
		{
			if (!identifier) {
				return
			}
			
			println("${new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS").format(new Date())}: WebSocketAttachedClients.remove(identifier=${identifier})")
			
			// The null-safe chain makes removing an unknown identifier a no-op apart from the log
			// line.
			// The entry is dropped even when closing its session fails.
			try { this.webSocketAttachedsessionDatasMap[identifier]?.session?.close() }
			finally { this.webSocketAttachedsessionDatasMap.remove(identifier) }
		}
		catch(Exception e) {
			println(e.getMessage())
			println(e.getStackTrace().toString())
		}
	}
}
