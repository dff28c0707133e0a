package net.lorralin;

import concurrent.Task;

import java.io.IOException;

public final class PushSettingsTask extends Task {
    public final Http2Connection connection;

    @Override // concurrent.Task
    public final long execute() {
        Http2Connection connection = this.connection;
        try {
            // Fixed arguments 2, 0 and false; an IOException fails the whole connection.
            connection.writer.ping(2, 0, false);
            return -1L;
        } catch (IOException e) {
            connection.failConnection(e);
            return -1L;
        }
    }

    public PushSettingsTask(String name, Http2Connection connection) {
        super(name, true);
        this.connection = connection;
    }
}
