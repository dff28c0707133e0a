package net.lorralin;

import concurrent.Task;
import platform.Platform;

import java.io.IOException;
import java.util.List;

public final class ListenerNotifyTask extends Task {
    public final Http2Stream stream;
    public final Http2Connection.ReaderRunnable owner;
    public final List headers;

    @Override // concurrent.Task
    public final long execute() {
        try {
            // An IOException from the listener fails only this stream, not the connection.
            this.owner.connection.listener.onStream(this.stream);
            return -1L;
        } catch (IOException e) {
            Platform platform = Platform.platform;
            Http2Connection.ReaderRunnable readerRunnable = this.owner;
            StringBuilder message = new StringBuilder();
            message.append("Http2Connection.Listener failure for ");
            message.append(readerRunnable.connection.connectionName);
            platform.getClass();
            Platform.log(4, message.toString(), e);
            try {
                // Resets the stream with PROTOCOL_ERROR, and a second IOException while closing is
                // swallowed.
                this.stream.close(ErrorCode.PROTOCOL_ERROR, e);
                return -1L;
            } catch (IOException ignored) {
                return -1L;
            }
        }
    }

    public ListenerNotifyTask(String name, Http2Stream stream, Http2Connection.ReaderRunnable owner, List headers) {
        super(name, true);
        this.stream = stream;
        this.owner = owner;
        this.headers = headers;
    }
}
