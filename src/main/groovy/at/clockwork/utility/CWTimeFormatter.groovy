package at.clockwork.utility

import at.clockwork.transfer.gwtTransfer.client.enumeration.TimeFormatEnum

import java.text.DecimalFormat

class CWTimeFormatter {
    static public String getString(TimeFormatEnum timeFormatEnum, double value) {
        return getString(timeFormatEnum.toString(), value)
    }
    
    static public String getString(String format, double value) {
        String result = ""
        DecimalFormat df = null
        switch (format) {
            case "NNNNNdotNN":
                df = new DecimalFormat("0.00")
                result = df.format(value)    
                break
            case "NNNNNdotNNdiv60":
                df = new DecimalFormat("0.00")
                result = df.format(value/60)    
                break
            case "HH":
                df = new DecimalFormat("0")
                result = (value < 0 ? "-" : "") +\
                df.format((int) ((value).abs()/60))
                break
            case "NNNNNasHHMM":
                result = getString("HHMM", value*60)
                break
            case "HHMM":
                df = new DecimalFormat("0")
                result = (value < 0 ? "-" : "") +\
                df.format((int) ((value).abs()/60)) + ":" +\
                df.format((int) ((value).abs() % 60)).padLeft(2,"0")
                break
            case "HHDD":
                df = new DecimalFormat("0")
                result = (value < 0 ? "-" : "") +\
                df.format((int) ((value).abs()/60)) + "," +\
                df.format((int) ((value).abs() % 60 * 100/60)).padLeft(2,"0")
                break
            case "NNNNN":
                df = new DecimalFormat("0")
                result = df.format((int) value)    
                break
            default:
                result = ""
                break
        }
        return result
    }
}
