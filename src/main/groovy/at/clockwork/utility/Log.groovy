/*
 * Writes a line of text either appended to a named file or to standard output.
 */
package at.clockwork.utility

class Log {

   static def printToFile(final String output, 
   							  final String filename) {
    new File(filename).withWriterAppend { BufferedWriter out -> out.writeLine(output) }
   } 

   static def printToStdout(final String output) {
    println(output)
   } 
}
