package host;

import com.google.firebase.sessions.SessionLifecycleClient;
import com.google.firebase.sessions.SessionLifecycleServiceBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: Robolectric binds services with a null binder, so Firebase Sessions' own
 * SessionLifecycleService can't be reached here; its client is left unbound, as before a phone's
 * service connects, and keeps its queue.
 */
@Implements(SessionLifecycleClient.class)
public class NoSessionService {
    @Implementation
    protected void bindToService(SessionLifecycleServiceBinder binder) {
    }
}
