package pipeline;

/**
 * The commands media pipeline nodes queue to each other, per track.
 */
public enum Command {
    HasData,
    NeedData,
    NeedInputFormat,
    OutputFormatChanged,
    EndOfFile
}
