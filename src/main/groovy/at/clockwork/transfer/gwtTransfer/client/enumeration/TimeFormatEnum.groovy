/*
 * The time formats that CWTimeFormatter.getString knows; each constant's name is the format string.
 */
package at.clockwork.transfer.gwtTransfer.client.enumeration

enum TimeFormatEnum {
    NNNNNdotNN,
    NNNNNdotNNdiv60,
    HH,
    NNNNNasHHMM,
    HHMM,
    HHDD,
    NNNNN
}
