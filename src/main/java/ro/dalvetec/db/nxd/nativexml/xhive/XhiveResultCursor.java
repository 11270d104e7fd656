package ro.dalvetec.db.nxd.nativexml.xhive;

import com.xhive.core.interfaces.XhiveSessionIf;
import com.xhive.error.XhiveException;
import com.xhive.query.interfaces.XhiveXQueryValueIf;

import java.util.Iterator;

import ro.dalvetec.db.nxd.cursor.CursorException;
import ro.dalvetec.db.nxd.cursor.ResultCursorBase;
import ro.dalvetec.db.nxd.cursor.ResultEntry;

/**
 * Iterates an Xhive XQuery result sequence and owns the session that produced it. Closing the
 * cursor ends that session: it commits when autoCommit is set and rolls back otherwise.
 */
public class XhiveResultCursor extends ResultCursorBase {

    private Iterator<XhiveXQueryValueIf> values = null;
    private XhiveSessionIf session = null;
    private boolean autoCommit = false;

    /**
     * Create a result cursor to get the XQuery sequence values and execue the close 
     * operation.
     * @param values The Xhive XQuery sequence.
     */
    public XhiveResultCursor(Iterator<XhiveXQueryValueIf> values, XhiveSessionIf session, boolean autoCommit) {
        this.values = values;
        this.session = session;
        this.autoCommit = autoCommit;
    }

    @Override
    public boolean hasNext() throws CursorException {
        return values.hasNext();
    }

    @Override
    public ResultEntry next() throws CursorException {
        // Each value is wrapped only as it is read. Past the end, the underlying iterator's next
        // fails as Iterator requires.
        return new XhiveResultEntry(values.next());
    }

    @Override
    public void close() {
        try {
          // The session is joined first, because it can only be used from the joined thread. The
          // transaction is then ended before disconnect, and disconnect comes before terminate.
          if(session != null) {
            if(!session.isJoined()) {
              // Is this really needed?
              session.waitedJoin();
            }
            if(session.isOpen()) {
              // End the logical transaction (commit or rollback)        
              if(autoCommit) {
                session.commit();
              } else {
                session.rollback();
              }
            }
            // Must disconnect if was connected    
            if(session.isConnected()) {
              session.disconnect();
            }
            // Terminate session if not already terminated    
            if(!session.isTerminated()) {
                session.terminate();
            }
            // Clearing the field makes a second close do nothing.
            session = null;
          }
        } catch (XhiveException e) {
            throw e;
        }
    }

    /**
     * Must override this in order to open and close Xhive session in this very thread
     * and not in the main thread (getDocument()) since the cursor is be used in another 
     * thread and doesn't allow use from other thread as creating it.
     */
    @Override
    public void open() {
      // The session is joined in the thread that reads the cursor before the base open runs, so
      // later reads happen in that same thread.
      if(!session.isJoined()) {
        session.join();
      }
      super.open();
    }
}
