package norrolio.common.logger;

import java.io.File;

/**
 * Uploads a log file, blocking until done; true once the server took it.
 */
public interface ISyncLogUploader {

	boolean upload(File logFile);
}
