// Calls a few of the library's jobs; run it as the README shows.
import at.clockwork.utility.CWTimeFormatter
import at.clockwork.utility.Command
import at.clockwork.utility.ToolsService

println CWTimeFormatter.getString("HHMM", 90.5)
println ToolsService.newInteger(" 42 ")
println ToolsService.getHexStringFromByteArray(ToolsService.newByteArray("abc"))
println new Command("echo hello").execute().inText
