/*
 * Callbacks reporting whether a server task, identified by taskId, succeeded or failed.
 */
package tv.fan.mobile.servercommunication;

/**
 * Server Task Listener
 */
public interface ServerTaskListener {
    
	public void onTaskSucceeded(int taskId, Object obj);
	public void onTaskFailed(int taskId, Object obj);
	
}
