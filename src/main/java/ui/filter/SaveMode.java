package ui.filter;

/**
 * How a finished visit is sent: stored on the device for VisitWorker, or uploaded at once.
 */
public enum SaveMode {
    SAVE_LOCAL_AND_SCHEDULE_WORKER,
    UPLOAD_INSTANTLY
}
