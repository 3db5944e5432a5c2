/*
 * Callback contract for session start and end, each with a callback argument, and for updates that
 * carry two sessions and an event.
 */
package session;

import app.function.l_2;
import E5.SessionEvent;
import p5.Session;

public interface SessionObserver {
	void onSessionStart(Session session, l_2 callback);

	void onSessionEnd(Session session, l_2 callback);

	void onSessionUpdate(Session session, Session other, SessionEvent event);
}
