/*
 * Runs a command string as an external process, waits for it, and returns its exit value, stderr
 * text and stdout text in one map, logging the command and each result to stdout with a
 * millisecond timestamp.
 */
package at.clockwork.utility

/**
 * represents all command line access tools
 *  
 */
class Command {
    
    String command = ""
    
    Command(String command) {
        this.command = command
    }
    

    /**
     * execute a command 
     * @return map with stdout and stderr streams and exit value
     */
    Map execute() {

        LinkedHashMap result = [:]

        Log.printToStdout("${(new Date()).format("yyyy-MM-dd HH:mm:ss.SSS")}: Command.execute($command)")
        // Groovy splits the string on whitespace into arguments and starts it directly, without a
        // shell.
        Process proc = command.execute()                 // Call *execute* on the string
        StringBuilder out = new StringBuilder(), err = new StringBuilder()
        proc.waitForProcessOutput(out, err)             // Read stdout and stderr until the command finishes

        // Obtain status and output
        result.exitValue = proc.exitValue()
        result.errText   = err.toString()
        result.inText    = out.toString()
        
        Log.printToStdout("${(new Date()).format("yyyy-MM-dd HH:mm:ss.SSS")}: return code: ${result.get("exitValue")}")
        Log.printToStdout("${(new Date()).format("yyyy-MM-dd HH:mm:ss.SSS")}: stderr: ${result.get("errText")}")
        Log.printToStdout("${(new Date()).format("yyyy-MM-dd HH:mm:ss.SSS")}: stdout: ${result.get("inText")}")

        return result
    }    
}
