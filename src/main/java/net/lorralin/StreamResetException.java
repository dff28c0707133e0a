package net.lorralin;

import java.io.IOException;

public final class StreamResetException extends IOException {
    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode errorCode) {
        // The message embeds the code, for example "stream was reset: PROTOCOL_ERROR".
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
