package ro.dalvetec.db.nxd.marklogic;

import ro.dalvetec.ui.application.RefreshQueue;
import ro.dalvetec.ui.application.RefreshTask;

/**
  Schedules refreshes of the requests nodes.
 */
public class RequestRefresher {
  
  /**
   * One shared queue serves all request nodes.
   */
  private static final RefreshQueue refreshQueue = new RefreshQueue("Refresh requests", true);
  
  /**
   * Schedules the specified refresh to run after a short delay.
   * @param runnable The actual refresh task. 
   */
  public static RefreshTask scheduleRefresh(final Runnable runnable) {

    RefreshTask refreshTask = new RefreshTask() {
      @Override
      protected void doRefresh() {
        runnable.run();
      }
    };
    // The refresh runs after a delay of 500 ms, not at once.
    refreshQueue.schedule(refreshTask, 500L);
    return refreshTask;
  }
}
