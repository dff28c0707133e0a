package net.lorralin;

import concurrent.Task;

import java.io.IOException;

public final class StreamTask extends Task {
    public final Http2Connection.ReaderRunnable owner;
    public final int streamId;
    public final int errorCode;

    @Override // concurrent.Task
    public final long execute() {
        Http2Connection connection = this.owner.connection;
        int streamId = this.streamId;
        int errorCode = this.errorCode;
        connection.getClass();
        try {
            // Writes with the stored ints and true; an IOException fails the whole connection.
            connection.writer.ping(streamId, errorCode, true);
            return -1L;
        } catch (IOException e) {
            connection.failConnection(e);
            return -1L;
        }
    }

    public StreamTask(String name, Http2Connection.ReaderRunnable owner, int streamId, int errorCode) {
        super(name, true);
        this.owner = owner;
        this.streamId = streamId;
        this.errorCode = errorCode;
    }
}
