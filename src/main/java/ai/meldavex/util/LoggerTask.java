package ai.meldavex.util;

/**
 * Runnable that posts message to logger at warning level when kind is 0 and at debug level for any
 * other kind.
 */
public final class LoggerTask implements Runnable {
    public final int kind;
    public final String message;
    public final Logger logger;

    public LoggerTask(String message, Logger logger, int kind) {
        this.kind = kind;
        this.message = message;
        this.logger = logger;
    }

    /**
     * When an object implementing interface {@code Runnable} is used
     * to create a thread, starting the thread causes the object's
     * {@code run} method to be called in that separately executing
     * thread.
     * <p>
     * The general contract of the method {@code run} is that it may
     * take any action whatsoever.
     *
     * @see Thread#run()
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Logger.postWarningLog(message,logger);
                break;
            default:
                Logger.postDebugLog(message,logger);
        }
    }
}
